/*
 * Exercises BG5Control over classic Bluetooth through DeviceManager and a Bg5DeviceStub. Each test
 * gets a meter with its own MAC, and a callback records connects and disconnects in heard.
 * connected stores the meter's EE as known, lets it be found, attaches the event observer, runs
 * connect until the refusing status 5 and sets ready. Tests then call the control and check what
 * the meter received through sent, which compares command bytes at a fixed offset. Uploads go to a
 * server stub where a test needs them, and tearDown hangs the meter up before stopping the rig.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brivaza.android.sdk.bg.observer.Interface_Observer_BG;
import com.brivaza.android.sdk.bg.observer.Interface_Observer_BGCoomMsg;
import com.brivaza.android.sdk.config.ApiConstants;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.device.SdkRig;
import com.brivaza.android.sdk.stub.RealSleepShadow;
import com.brivaza.android.sdk.stub.bg.Bg5DeviceStub;
import com.brivaza.android.sdk.stub.cloud.CloudServerStub;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** BG5 over classic Bluetooth: the app's calls and events against the stand-in meter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepShadow.class)
public class Bg5JobsTest {
    /**
     * Shared by every instance in the JVM. Each new test instance increments it, so the last MAC
     * byte becomes 01, 02 and so on.
     */
    static int meters;

    final List<String> heard = new CopyOnWriteArrayList<>();
    // a new meter per test: a link of an earlier test may end late and report its own MAC
    final String mac = String.format("8C:DE:52:00:01:%02X", ++meters);
    /**
     * The MAC without colons, the form used for device look-ups and in the connect and disconnect
     * messages.
     */
    final String id = mac.replace(":", "");
    Application app;
    DeviceManager manager;
    Bg5DeviceStub meter;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = SdkRig.start("bg-user");
        manager.initBgStateCallback(new Interface_Observer_BGCoomMsg() {
            public void msgDeviceConnect_Bg(String mac, String type) { heard.add("connect " + mac + " " + type); }
            public void msgDeviceDisconnect_Bg(String mac, String type) { heard.add("disconnect " + mac + " " + type); }
            public void msgHeadsetPluIn() { }
            public void msgHeadsetPullOut() { }
        });
        meter = new Bg5DeviceStub(mac);
        // The meter is attached but not yet found. Each test decides whether its EE is known
        // before calling found.
        meter.attach();
    }

    @After
    public void tearDown() {
        // Hanging up first ends the link before the rig stops.
        meter.hangUp();
        SdkRig.stop(manager);
    }

    /** A meter seen before (its EE kept), connected as the SDK connects it and past the licence check. */
    BG5Control connected() throws Exception {
        // Storing the EE before found makes the manager treat the meter as already known.
        manager.setEE(mac, Bg5DeviceStub.EE);
        meter.found();
        BG5Control control = manager.getBg5Device(id);
        control.bg5subject.attach(observer());
        control.connect(app, "bg-user", "client", "secret");
        SdkRig.waitFor(() -> heard.contains("status 5"));
        // The check has already answered 5, so ready is set directly to reach the gated calls.
        control.ready = true; // as a licence pass would
        return control;
    }

    Interface_Observer_BG observer() {
        return new Interface_Observer_BG() {
            public void msgDeviceReady() { heard.add("ready"); }
            public void msgUserStatus(int status) { heard.add("status " + status); }
            public void msgError(int err) { heard.add("error " + err); }
            public void msgStripIn() { heard.add("strip in"); }
            public void msgGetBlood() { heard.add("blood"); }
            public void msgResult(int result) { heard.add("result " + result); }
            public void msgStripOut() { heard.add("strip out"); }
            public void msgPowerOff() { heard.add("power off"); }
        };
    }

    boolean sent(int... cmd) {
        for (byte[] f : meter.received) {
            // A frame must be at least cmd.length + 5 bytes long, and its bytes from offset 4 must
            // equal cmd, compared as unsigned. For example, sent(0xA2, 0x23, 2) needs a frame of 8
            // bytes or more with those three bytes at offsets 4 to 6.
            boolean same = f.length >= cmd.length + 5;
            for (int i = 0; same && i < cmd.length; i++) same = (f[4 + i] & 0xff) == cmd[i];
            if (same) return true;
        }
        return false;
    }

    @Test
    public void bondedMeterIsConnectedAfterEeAndIdentification() throws Exception {
        long start = System.currentTimeMillis();
        meter.found();
        // found must return within 3 s, so the main thread does not wait on the link.
        assertTrue("the main thread waited", System.currentTimeMillis() - start < 3000);
        SdkRig.waitFor(() -> Bg5DeviceStub.EE.equals(manager.getEE(mac)));
        // Runs the main-thread work posted after the EE arrived, which is what reports the
        // connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(heard.toString(), heard.contains("connect " + id + " BG5"));
        BG5Control control = manager.getBg5Device(id);
        assertNotNull(control);
        assertEquals(Bg5DeviceStub.EE, manager.getEE(mac));
        // The frame A2 FC was sent to the meter during connection.
        assertTrue(sent(0xA2, 0xFC));
    }

    @Test
    public void licenceCheckIsRefusedAndTheMeterStaysLocked() throws Exception {
        manager.setEE(mac, Bg5DeviceStub.EE);
        meter.found();
        BG5Control control = manager.getBg5Device(id);
        control.bg5subject.attach(observer());

        control.connect(app, "bg-user", "client", "secret");
        SdkRig.waitFor(() -> heard.contains("status 5"));

        assertTrue(heard.toString(), heard.contains("status 5"));
        // While locked, setParams returns false and readOfflineData returns an empty string.
        // Neither the clock frame A2 21 nor A2 40 reaches the meter.
        assertFalse(control.setParams(1, 1));
        assertEquals("", control.readOfflineData());
        assertFalse(sent(0xA2, 0x21) || sent(0xA2, 0x40));

        // The consent steps that an answer 33 starts, with verifying set as it leaves it: neither the consent
        // text nor, on OK, the token can be had; each reports 8 and lets a later connect check again.
        control.verifying = true;
        // The static verify thread stands in for the first consent step, and must clear verifying
        // after reporting 8.
        BG5Control.startVerifyThread(control, app, "client", "secret");
        SdkRig.waitFor(() -> heard.contains("status 8") && !control.verifying);
        assertFalse(control.verifying);
        control.verifying = true;
        new AuthConfirmClickListener(new AuthorizationDialogThread(control, "client", "secret", app), "client", "secret",
                "bg-user").onClick(null, 0);
        // lastIndexOf being greater than indexOf means a second status 8 arrived.
        SdkRig.waitFor(() -> heard.lastIndexOf("status 8") > heard.indexOf("status 8") && !control.verifying);
        assertFalse(control.verifying);
    }

    @Test
    public void setParamsSetsTheClockAndTheModeThatStatusTwoSends() throws Exception {
        BG5Control control = connected();

        assertTrue(control.setParams(2, 1));
        // The clock frame carries the year minus 2000 and the 1-based month.
        int yy = Calendar.getInstance().get(Calendar.YEAR) - 2000, mm = Calendar.getInstance().get(Calendar.MONTH) + 1;
        assertTrue(sent(0xA2, 0x21, yy, mm));
        // The mode frame carries the first argument of setParams, 2.
        assertTrue(sent(0xA2, 0x23, 2));
        meter.event(0x3A, 0, 0, 2);
        // The meter's 0x3A event, with last byte 2, is answered with the A2 31 0 0 1 frame.
        SdkRig.waitFor(() -> sent(0xA2, 0x31, 0, 0, 1));
        assertTrue(sent(0xA2, 0x31, 0, 0, 1));
    }

    @Test
    public void bottleIdIsReadAndDeleted() throws Exception {
        BG5Control control = connected();
        meter.bottleId = 0x0012366F;

        assertEquals(0x0012366F, control.readBottleId());
        assertTrue(control.deleteBottleId());
        // deleteBottleId clears the bottle id on the meter to 0.
        assertEquals(0, meter.bottleId);
    }

    @Test
    public void offlineResultsAreReadAndDeleted() throws Exception {
        BG5Control control = connected();
        meter.records.add(new byte[] {26, 12, 1, 8, 30, 0, 110, 0});
        meter.records.add(new byte[] {26, 12, 1, 9, 5, 1, 44, 0});

        // Each eight-byte record becomes one entry, with the date and time formatted and the value
        // as a string.
        String history = control.readOfflineData();

        assertEquals("{\"bgdata\":[{\"date\":\"2026-12-01 08:30:00\",\"value\":\"110\"},"
                + "{\"date\":\"2026-12-01 09:05:01\",\"value\":\"300\"}]}", history);
        assertTrue(control.deleteOfflineData());
        // After the delete, a read returns the empty bgdata array, not an empty string.
        assertEquals("{\"bgdata\":[]}", control.readOfflineData());
    }

    @Test
    public void stripCodeIsSentAndReadBack() throws Exception {
        BG5Control control = connected();
        // bytes 24-25 give the expiry 2027-03-15, 22 the strips, 26-27 and 24-25 the bottle id
        String qr = "0102030405060708090A0B0C0D0E0F10111213141516" + "19" + "00" + "366F" + "0012" + "0000";

        assertEquals("{\"bottleInfo\":[{\"bottleId\":\"1193583\",\"overDate\":\"2027-03-15\",\"stripNum\":\"25\"}]}",
                control.getBottleInfoByErWeiMa(qr));
        // Sending the code stores the QR's bottle id on the meter. getCode reports the date at
        // midnight, with the value 18.
        control.sendCode(qr, "2027-02-05", 18);

        assertEquals(0x0012366F, meter.bottleId);
        assertEquals("{\"codeInfo\":[{\"date\":\"2027-02-05 00:00:00\",\"value\":\"18\"}]}", control.getCode());

        int sent = meter.received.size();
        // The first 40 hex characters are 20 bytes, which stops short of the bottle info. No frame
        // is sent, as the unchanged count shows.
        control.sendCode(qr.substring(0, 40), "2027-02-05", 18); // no bottle info in it: nothing is sent
        assertEquals(sent, meter.received.size());
    }

    @Test
    public void measurementIsReportedAckedAndKept() throws Exception {
        CloudServerStub server = new CloudServerStub();
        try {
            ApiConstants.defaultHost = server.host();
            connected();

            meter.event(0x33, 0, 0, 0);
            SdkRig.waitFor(() -> heard.contains("strip in"));
            meter.event(0x34, 0, 0, 0);
            SdkRig.waitFor(() -> heard.contains("blood"));
            meter.event(0x36, 0, 123, 0);
            SdkRig.waitFor(() -> heard.contains("result 123"));
            meter.event(0x35, 0, 0, 0);
            // Event 0x2C carries the error number in its first argument.
            meter.event(0x2C, 4, 0, 0);
            SdkRig.waitFor(() -> heard.contains("error 4"));

            assertEquals(List.of("strip in", "blood", "result 123", "strip out", "error 4"),
                    heard.subList(heard.indexOf("strip in"), heard.size()));
            assertTrue(server.awaitRequest("/data/bg").body.contains("\"BGValue\":123"));
            // Five events were sent, and each gets one six-byte acknowledgement starting with
            // 0xB0.
            SdkRig.waitFor(() -> meter.received.stream().filter(f -> f.length == 6).count() == 5);
            assertEquals(5, meter.received.stream().filter(f -> f.length == 6 && f[0] == (byte) 0xB0).count());
        } finally {
            server.stop();
        }
    }

    @Test
    public void resultBeforeConnectIsReportedAndTheLinkLives() throws Exception {
        manager.setEE(mac, Bg5DeviceStub.EE);
        meter.found();
        // Neither connect nor the ready flag is set here, yet the events must still reach the
        // observer.
        manager.getBg5Device(id).bg5subject.attach(observer());

        meter.event(0x36, 0, 150, 0);
        meter.event(0x35, 0, 0, 0);
        SdkRig.waitFor(() -> heard.contains("strip out"));

        assertTrue(heard.toString(), heard.contains("result 150") && heard.contains("strip out"));
    }

    @Test
    public void linkLossIsReportedAndASilentMeterFailsTheCall() throws Exception {
        BG5Control control = connected();

        meter.hangUp();
        // Once the link is gone, a call that waits for the meter fails. Boolean calls return false
        // and string calls return "".
        assertFalse(control.deleteBottleId());
        // A raw 124-byte command through a new BG5Protocol fails the same way.
        assertFalse(new BG5Protocol(control).sendCommand(new byte[124]));
        assertEquals("", control.readOfflineData());
        assertEquals("", control.getCode());
        SdkRig.waitFor(() -> heard.contains("disconnect " + id + " BG5"));

        assertTrue(heard.toString(), heard.contains("disconnect " + id + " BG5"));
        // After reporting the disconnect, the manager drops the control for that id.
        assertNull(manager.getBg5Device(id));
    }
}
