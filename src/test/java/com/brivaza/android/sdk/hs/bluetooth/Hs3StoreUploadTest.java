/*
 * Feeds one HS3 live-weight frame straight into an HS3Control built on an unconnected RFCOMM
 * socket, then checks what follows. The upload to the local cloud server at /data/hs must carry
 * the control's address as UserID, the weight 72.5 and a measurement timestamp. Afterwards no
 * TB_HSResult row remains for that ID. analysis() is called directly, so only the parsing, storing
 * and upload path runs, with no Bluetooth traffic.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.database.Cursor;

import com.brivaza.android.sdk.config.ApiConstants;
import com.brivaza.android.sdk.hs.measure.HsDatabase;
import com.brivaza.android.sdk.stub.cloud.CloudServerStub;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4/J5 for the HS family: an HS3 live weight (0x28) is stored in TB_HSResult, uploaded, and its row deleted. */
@RunWith(RobolectricTestRunner.class)
public class Hs3StoreUploadTest {

    @Test
    public void liveWeightIsStoredUploadedAndDeleted() throws Exception {
        CloudServerStub server = new CloudServerStub();
        try {
            ApiConstants.defaultHost = server.host();
            Application app = RuntimeEnvironment.getApplication();
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
            SocketRwThread link = new SocketRwThread(device,
                    device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
            HS3Control control = new HS3Control(app, link);
            // Set before analysis because the upload body is expected to carry this value as
            // UserID and the table rows are queried by it.
            control.address = "001122334455";

            // 0x28, weight BCD 07 25 -> 72.5 at bytes 9-10
            control.analysis(new byte[] {(byte) 0xA0, 9, (byte) 0xA6, 0x28, 1, 0, 0, 0, 0, 0x07, 0x25, 0});

            String body = server.awaitRequest("/data/hs").body;
            assertTrue(body, body.contains("\"UserID\":\"001122334455\"") && body.contains("72.5"));
            // kept as the weight, dated as the time of the measurement
            JSONObject row = new JSONObject(body).getJSONArray("Data").getJSONObject(0);
            assertEquals(72.5, row.getDouble("weight"), 0.01);
            assertTrue(body, row.getString("measureDate").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
            int rows = -1;
            // The row is removed after the upload and off the test thread, so the table is polled
            // up to 250 times, 20 ms apart (about 5 s), until no row is left for the ID. rows
            // starts at -1 so the loop always runs at least once.
            for (int i = 0; i < 250 && rows != 0; i++) {
                Cursor c = new HsDatabase(app).query("TB_HSResult", null, "iHealthID='001122334455'");
                rows = c.getCount();
                c.close();
                Thread.sleep(20);
            }
            assertEquals(0, rows);
        } finally {
            server.stop();
        }
    }
}
