/*
 * Plays a BG5 answering readOfflineData over a Robolectric RFCOMM socket and checks where the SDK
 * places the record's time when EE is set for the MAC. readOfflineData runs in a FutureTask on its
 * own thread and blocks on the device. The test thread reads the request from the socket's output
 * sink, then writes a one-record reply timed an hour back into the input feeder. The returned JSON
 * must carry the value and a date at the server-clock placement. Closing the feeder must end the
 * reader and fire its disconnect listener once.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.brivaza.android.sdk.config.ApiConstants;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.hs.wifi.WiFiCommManager;
import com.brivaza.android.sdk.stub.RealSleepShadow;
import com.brivaza.android.sdk.stub.cloud.CloudServerStub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** J6: BG5 readOfflineData with EE "030000" places record times by the server's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepShadow.class)
public class HistoryTimeTest {
    static final String MAC = "8C:DE:52:00:00:05";

    @Test
    public void offlineHistoryTimesComeFromTheServerClock() throws Exception {
        CloudServerStub server = new CloudServerStub();
        // The stub's clock is pushed away from the local one, so a date placed by the local clock
        // would miss the expected value by far more than the 2 s allowed.
        server.clockOffset = 10 * 86400;
        ApiConstants.defaultHost = server.host();
        var app = RuntimeEnvironment.getApplication();
        WiFiCommManager.bindHost = WiFiCommManager.broadcastHost = "127.0.0.1";
        DeviceManager manager = DeviceManager.getInstance();
        manager.initDeviceManager(app, "user");
        try {
            manager.setEE(MAC, "030000");
            var device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
            var socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
            ReflectionHelpers.setField(socket, "mDevice", device); // the shared shadow socket has none
            ConnectedThread link = new ConnectedThread(socket);
            BG5Control control = new BG5Control(device, link);
            link.start();
            control.context = app; // as connect() does
            control.ready = true; // as a licence pass would
            // A thread-safe list, because the listener runs on the link's reader thread while the
            // test thread reads the list.
            List<String> gone = new CopyOnWriteArrayList<>();
            link.disconnectListeners.addListener((mac, type) -> gone.add(mac + " " + type));

            FutureTask<String> call = new FutureTask<>(control::readOfflineData);
            new Thread(call).start();
            // The BG5's side, from this long-lived thread: one record, an hour ago, value 123.
            byte[] req = shadowOf(socket).getOutputStreamSink().readNBytes(10); // B0 07 00 seq A2 40 00 00 00 cs
            assertEquals(0x40, req[5]);
            // Whole minutes since the epoch, less 60, turned back into seconds: if the clock reads
            // 1000 minutes, measured is 940 × 60 = 56400 s.
            long measured = (System.currentTimeMillis() / 60000 - 60) * 60; // on the minute: the SDK sets seconds
            String[] f = new SimpleDateFormat("yy M d H m").format(new Date(measured * 1000)).split(" ");
            byte[] reply = {(byte) 0xA0, 13, 0, (byte) (req[3] + 1), (byte) 0xA2, 0x40, 1, 0, 0, 0, 0, 0, 0, 123, 0, 0};
            int cs = 0; // A0 n+2 00 seq+1 A2 40 count (yy M d H m vHi vLo _) cs
            for (int i = 0; i < 5; i++) reply[7 + i] = Byte.parseByte(f[i]);
            // The checksum is the low byte of the sum of reply[2] through reply[14], stored at the
            // last index.
            for (int i = 2; i < 15; i++) cs += reply[i];
            reply[15] = (byte) cs;
            shadowOf(socket).getInputStreamFeeder().write(reply);

            JSONObject row = new JSONObject(call.get(10, TimeUnit.SECONDS)).getJSONArray("bgdata").getJSONObject(0);
            assertEquals("/time", server.requests.get(0).path);
            // Halfway from server.now() to measured: with server.now() = 1000 and measured = 400
            // this gives 1000 + (-600) / 2 = 700.
            long expected = server.now() + (measured - server.now()) / 2; // as HistoryTimeHelper places it
            // The row's date is parsed in the local zone and cut to seconds, to compare with
            // expected.
            long got = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(row.getString("date")).getTime() / 1000;
            assertTrue(row.toString(), Math.abs(got - expected) <= 2);
            assertEquals("123", row.getString("value"));
            shadowOf(socket).getInputStreamFeeder().close(); // end of stream: the link is reported lost
            // Waits up to 5 s for the reader to finish; the listener gets the MAC without colons,
            // then the type.
            link.join(5000);
            assertEquals(List.of("8CDE52000005 BG5"), gone);
        } finally {
            server.stop();
            manager.closeUdp();
        }
    }
}
