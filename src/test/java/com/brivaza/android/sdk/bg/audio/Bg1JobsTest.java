/*
 * Drives BG1Control over the audio jack against a Bg1DeviceStub. An observer attached to
 * bg1Subject records each event as short text in heard. Most tests call behindTheCheck, which runs
 * connect, waits for the refusing status 5 and then sets authorized. They go on with start_new or
 * start_old and the identify calls, then check the frames, code and bottle id the meter recorded.
 * acked looks in meter.heard for the four-byte acknowledgement of an event, and tearDown cancels
 * the control before unplugging the meter.
 */
package com.brivaza.android.sdk.bg.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;

import com.brivaza.android.sdk.bg.observer.Interface_Observer_BG;
import com.brivaza.android.sdk.bg.observer.Interface_Observer_BGCoomMsg;
import com.brivaza.android.sdk.config.ApiConstants;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.device.SdkRig;
import com.brivaza.android.sdk.stub.RealSleepShadow;
import com.brivaza.android.sdk.stub.bg.Bg1DeviceStub;
import com.brivaza.android.sdk.stub.cloud.CloudServerStub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** BG1 over the audio jack: the app's calls and the meter's events against the stand-in meter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepShadow.class)
public class Bg1JobsTest {
    // bytes 24-25 give the expiry 2027-03-15, 22 the strips, 26-27 and 24-25 the bottle id 0x0012366F
    static final String QR = "0102030405060708090A0B0C0D0E0F10111213141516" + "19" + "00" + "366F" + "0012" + "0000";

    /**
     * Filled from callback threads while the test thread reads it, hence a CopyOnWriteArrayList.
     */
    final List<String> heard = new CopyOnWriteArrayList<>();
    Application app;
    Bg1DeviceStub meter;
    BG1Control control;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        meter = new Bg1DeviceStub();
        control = new BG1Control();
        control.bg1Subject.attach(new Interface_Observer_BG() {
            public void msgDeviceReady() { heard.add("ready"); }
            public void msgUserStatus(int status) { heard.add("status " + status); }
            public void msgError(int err) { heard.add("error " + err); }
            public void msgStripIn() { heard.add("strip in"); }
            public void msgGetBlood() { heard.add("blood"); }
            public void msgResult(int result) { heard.add("result " + result); }
            public void msgStripOut() { heard.add("strip out"); }
            public void msgPowerOff() { heard.add("power off"); }
        });
    }

    @After
    public void tearDown() {
        // Cancels the control before the meter is unplugged.
        control.cancel();
        meter.unplug();
    }

    /** connect() as the app calls it; the check refuses, and the test goes on as a pass would. */
    void behindTheCheck() throws Exception {
        control.connect(app, "bg-user", "client", "secret");
        SdkRig.waitFor(() -> heard.contains("status 5"));
        // The check has already refused, so authorized is set directly to reach the gated calls.
        control.authorized = true;
    }

    boolean acked(int ev) {
        // Matches a four-byte frame whose second byte is 0 and whose last byte is the event code.
        return meter.heard.stream().anyMatch(f -> f.length == 4 && f[1] == 0 && f[3] == (byte) ev);
    }

    @Test
    public void headsetPlugTurnsTheVolumeUpAndUnplugRestoresIt() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService("audio");
        // Starting from 3 makes both the raise to the maximum and the later restore visible.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        DeviceManager manager = SdkRig.start("bg-user");
        try {
            manager.initBgStateCallback(new Interface_Observer_BGCoomMsg() {
                public void msgDeviceConnect_Bg(String mac, String type) { }
                public void msgDeviceDisconnect_Bg(String mac, String type) { }
                public void msgHeadsetPluIn() { heard.add("plugged in"); }
                public void msgHeadsetPullOut() { heard.add("pulled out"); }
            });

            // state 1 in the headset plug broadcast means plugged in, and it raises music volume
            // to the maximum.
            app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
            SdkRig.waitFor(() -> heard.contains("plugged in"));
            assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

            app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
            SdkRig.waitFor(() -> heard.contains("pulled out"));
            // Unplugging, with state 0, puts back the volume that was set before the plug.
            assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        } finally {
            SdkRig.stop(manager);
            // closeUdp is called as well as SdkRig.stop.
            manager.closeUdp();
        }
    }

    @Test
    public void licenceCheckIsRefused() throws Exception {
        control.connect(app, "bg-user", "client", "secret");
        SdkRig.waitFor(() -> heard.contains("status 5"));

        // The refusal is the only event, and nothing else reaches the observer.
        assertEquals(List.of("status 5"), heard);

        // The consent steps that an answer 33 starts, with busy set as it leaves it: neither the consent text
        // nor, on OK, the token can be had; each reports 8 and lets a later connect check again.
        control.busy = true;
        // Runs the static consent thread with the client id and secret. The wait requires both the
        // status 8 and busy being cleared.
        BG1Control.startAuthThread(control, app, "client", "secret");
        SdkRig.waitFor(() -> heard.contains("status 8") && !control.busy);
        assertFalse(control.busy);
        control.busy = true;
        // Drives the OK button of the consent dialog directly. A null dialog and button 0 are
        // enough for onClick here.
        new AuthClickListener(new IdentifyThread(control, "client", "secret", app), "client", "secret", "bg-user").onClick(null, 0);
        // Three entries mean exactly one status 8 from each consent step.
        SdkRig.waitFor(() -> heard.size() == 3 && !control.busy);
        assertEquals(List.of("status 5", "status 8", "status 8"), heard);
        assertFalse(control.busy);
    }

    @Test
    public void aToneHeardOverSeveralChunksCountsOnce() {
        byte[] frame = null; // start, 3 over two chunks, 5, end
        // Each call gets a new empty array, so the frame is built up across calls by the decoder
        // itself. Only the last call's result is kept.
        for (double hz : new double[] {906, 6250, 6250, 5208, 601}) frame = PitchDecoder.decode(hz, new byte[0]);
        assertArrayEquals(new byte[] {0x35}, frame);
    }

    @Test
    public void identifyNewSendsTheAppIdPassesTheChallengeAndSendsTheCode() throws Exception {
        behindTheCheck();
        control.start_new();

        // The app id goes out and the meter's answer comes back as a decimal string.
        assertEquals("79898769460", control.sendAPPId_new(control.getAppID())); // 0x129A567834
        assertTrue(control.identify_new(QR, "1193583"));

        assertEquals("{\"bottleInfo\":[{\"bottleId\":\"1193583\",\"overDate\":\"2027-03-15\",\"stripNum\":\"25\"}]}",
                control.getBottleInfoByErWeiMa(QR));
        assertEquals(0x0012366F, meter.bottleId);
        // identify_new sent seven code frames, and the first begins with 0x25.
        assertEquals(7, meter.code.size());
        assertEquals(0x25, meter.code.get(0)[0]);
    }

    @Test
    public void statusEventIsAckedAndTheMeterIdentifiedAgain() throws Exception {
        behindTheCheck();
        control.start_new();
        assertTrue(control.identify_new(QR, "1193583"));

        // The flag is cleared first, so seeing it set again shows the status event was handled.
        control.bottleInserted = false;
        meter.event(0x59, 0);
        SdkRig.waitFor(() -> control.bottleInserted);

        // The event was acknowledged as well as handled.
        assertTrue(acked(0x59));
        assertTrue(control.bottleInserted);
    }

    @Test
    public void identifyOldChecksTheMeterOnceThenSendsTheShortCode() throws Exception {
        behindTheCheck();
        control.start_old();

        assertTrue(control.identify(QR)); // a new app: IDPS, identification, the long code
        // The device id is the meter's OLD_ID followed by "01020304".
        assertEquals(Bg1DeviceStub.OLD_ID + "01020304", control.getDeviceId());
        assertEquals(Bg1DeviceStub.IDPS, control.getIdps());
        // The first identify for an unknown meter sends six code frames.
        assertEquals(6, meter.code.size());
        assertTrue(control.identify(QR)); // known now: the short code
        // meter.code now holds only the two frames of the short code, and the first has 0x50 at
        // index 1.
        assertEquals(2, meter.code.size());
        assertEquals(0x50, meter.code.get(0)[1]);
    }

    @Test
    public void oldProtocolEventsReachTheObserver() throws Exception {
        behindTheCheck();
        control.start_old();

        meter.oldEvent(0x33, 0, 0);
        meter.oldEvent(0x34, 0, 0);
        // The last argument of the result event is the value the observer reports, 99.
        meter.oldEvent(0x36, 0, 99);
        meter.oldEvent(0x52, 0, 0);
        meter.oldEvent(0x3B, 0, 0);
        SdkRig.waitFor(() -> heard.contains("power off"));

        // subList(1, ...) skips the "status 5" that behindTheCheck left in heard.
        assertEquals(List.of("strip in", "blood", "result 99", "strip out", "power off"), heard.subList(1, heard.size()));
    }

    @Test
    public void measurementEventsReachTheObserverAreAckedAndTheResultIsKept() throws Exception {
        CloudServerStub server = new CloudServerStub();
        try {
            ApiConstants.defaultHost = server.host();
            behindTheCheck();
            control.start_new();
            assertTrue(control.identify_new(QR, "1193583"));

            meter.ready();
            SdkRig.waitFor(() -> heard.contains("ready"));
            meter.event(0x33, 0);
            SdkRig.waitFor(() -> acked(0x33));
            meter.event(0x34, 0);
            SdkRig.waitFor(() -> acked(0x34));
            meter.event(0x36, 150);
            SdkRig.waitFor(() -> acked(0x36));
            meter.repeat(); // its ack unheard: acked again, not kept or reported twice
            // The meter sends the result again as if its acknowledgement was lost. The wait is for
            // a second 0x36 acknowledgement.
            SdkRig.waitFor(() -> meter.heard.stream().filter(f -> f.length == 4 && f[3] == 0x36).count() == 2);
            meter.error(4);
            SdkRig.waitFor(() -> heard.contains("error 4"));
            meter.event(0x52, 0);
            SdkRig.waitFor(() -> acked(0x52));
            meter.event(0x3B, 0);
            SdkRig.waitFor(() -> acked(0x3B));

            assertEquals(List.of("ready", "strip in", "blood", "result 150", "error 4", "strip out", "power off"),
                    heard.subList(heard.indexOf("ready"), heard.size()));
            String body = server.awaitRequest("/data/bg").body;
            assertTrue(body, body.contains("\"BGValue\":150") && body.contains("\"MechineType\":\"BG1\""));
            // Counts occurrences: a body with one "BGValue" splits into two parts, giving 1, so
            // the repeated result was not uploaded twice.
            assertEquals(1, body.split("BGValue").length - 1);
        } finally {
            server.stop();
        }
    }
}
