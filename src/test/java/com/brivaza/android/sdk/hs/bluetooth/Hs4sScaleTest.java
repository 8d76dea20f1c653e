/*
 * Exercises an HS4S scale that reports through Android broadcasts rather than observers. A
 * receiver registered on the application collects every Hs4sControl action into one list, and
 * heard(n, action) waits for the n-th broadcast and checks its action. Setup starts the manager,
 * lets the stub scale be found, and waits for the first broadcast (the connected one) before
 * looking up the control by its colon-free ID. Tests that go past the licence check set identified
 * directly; the check's failure paths are run by calling the dialog and verify threads on the test
 * thread.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.brivaza.android.sdk.config.ApiConstants;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.device.SdkRig;
import com.brivaza.android.sdk.stub.RealSleepShadow;
import com.brivaza.android.sdk.stub.cloud.CloudServerStub;
import com.brivaza.android.sdk.stub.hs.Hs4sScaleStub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An HS4S scale (stand-in) over classic Bluetooth: found, handshake, licence check, live weight, records, disconnect. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepShadow.class)
public class Hs4sScaleTest {
    static final String MAC = "00:11:22:33:44:88";
    static final String ID = "001122334488";
    /**
     * Filled on broadcast delivery and read by waiting test code. Indices are arrival order, so
     * every test counts from the connected broadcast at index 0.
     */
    final List<Intent> heard = new CopyOnWriteArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();
    DeviceManager manager;
    Hs4sScaleStub scale;
    Hs4sControl hs4s;

    @Before
    public void start() throws Exception {
        manager = SdkRig.start("user");
        IntentFilter filter = new IntentFilter();
        // Only these six actions reach the list, so other broadcasts cannot shift the indices the
        // tests rely on.
        for (String action : new String[] {Hs4sControl.MSG_HS4S_CONNECTED, Hs4sControl.MSG_HS4S_DISCONNECT,
                Hs4sControl.MSG_HS4S_USER_DATA, Hs4sControl.MSG_HS4S_REALTIME_DATA, Hs4sControl.MSG_HS4S_RESULT_DATA,
                Hs4sControl.MSG_HS4S_OFFLINE_DATA}) {
            filter.addAction(action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { heard.add(intent); }
        }, filter);
        scale = new Hs4sScaleStub(MAC, "HS4S scale");
        scale.attach();
        scale.found();
        SdkRig.waitFor(() -> !heard.isEmpty());
        hs4s = manager.getHs4sDevice(ID);
    }

    @After
    public void stop() {
        SdkRig.stop(manager);
        scale.hangUp();
    }

    /** Waits for the n-th broadcast and checks its action. */
    Intent heard(int n, String action) throws InterruptedException {
        // Waits until more than n broadcasts have arrived, so asking for n also succeeds when
        // later ones are already queued.
        SdkRig.waitFor(() -> heard.size() > n);
        assertEquals(action, heard.get(n).getAction());
        return heard.get(n);
    }

    @Test
    public void aFoundScaleIsConnectedAndItsLicenceCheckRefuses() throws Exception {
        assertEquals(ID, heard(0, Hs4sControl.MSG_HS4S_CONNECTED).getStringExtra(Hs4sControl.MSG_HS4S_MAC));
        hs4s.connect(app, "user@example.com", "appId", "appSecret", 170);
        // The second broadcast carries status 5 in the user-data extra for a refused check; the
        // default 0 would reveal a missing extra.
        assertEquals(5, heard(1, Hs4sControl.MSG_HS4S_USER_DATA).getIntExtra(Hs4sControl.MSG_HS4S_USER_DATA_EXTRA, 0));
        scale.load = 725;
        hs4s.startMeasure();
        // With the check refused, startMeasure must broadcast nothing. The test sleeps, drains the
        // main looper so any pending broadcast is delivered, and expects the count to still be
        // two.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, heard.size());
    }

    @Test
    public void behindTheCheckALiveWeightIsBroadcastAndUploaded() throws Exception {
        CloudServerStub server = new CloudServerStub();
        try {
            ApiConstants.defaultHost = server.host();
            hs4s.connect(app, "user@example.com", "appId", "appSecret", 170);
            heard(1, Hs4sControl.MSG_HS4S_USER_DATA);
            // identified is set directly, so startMeasure proceeds without a passing check.
            hs4s.identified = true;
            scale.load = 725;
            hs4s.startMeasure();
            // For a load of 725, both the real-time value and the final result read 72.5, and they
            // arrive in that order as broadcasts 2 and 3.
            assertEquals(72.5f, heard(2, Hs4sControl.MSG_HS4S_REALTIME_DATA)
                    .getFloatExtra(Hs4sControl.MSG_HS4S_REALTIME_DATA_EXTRA, 0), 0.01f);
            assertEquals(72.5f, heard(3, Hs4sControl.MSG_HS4S_RESULT_DATA)
                    .getFloatExtra(Hs4sControl.MSG_HS4S_RESULT_DATA_EXTRA, 0), 0.01f);
            String body = server.awaitRequest("/data/hs").body;
            assertTrue(body, body.contains("user@example.com") && body.contains("72.5"));
            JSONObject row = new JSONObject(body).getJSONArray("Data").getJSONObject(0);
            assertEquals(72.5, row.getDouble("weight"), 0.01);
            assertTrue(body, row.getString("measureDate").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void behindTheCheckStoredRecordsUpToNowArrive() throws Exception {
        long now = System.currentTimeMillis();
        scale.records.add(new long[] {now - 7_200_000, 725});
        scale.records.add(new long[] {now - 3_600_000, 731});
        // Of three records, the one a day in the future is expected to be left out, so only 72.5
        // and 73.1 arrive, in time order.
        scale.records.add(new long[] {now + 86_400_000, 740});
        hs4s.identified = true;
        hs4s.getOfflineData();
        String json = heard(1, Hs4sControl.MSG_HS4S_OFFLINE_DATA).getStringExtra(Hs4sControl.MSG_HS4S_OFFLINE_DATA_EXTRA);
        JSONArray records = new JSONObject(json).getJSONArray("offline");
        assertEquals(2, records.length());
        assertEquals("72.5", records.getJSONObject(0).getString("weightResult"));
        assertEquals("73.1", records.getJSONObject(1).getString("weightResult"));
    }

    @Test
    public void behindTheCheckASingleStoredRecordArrives() throws Exception {
        // its packet is the first and the last: it says no more follow
        scale.records.add(new long[] {System.currentTimeMillis() - 3_600_000, 725});
        hs4s.identified = true;
        hs4s.getOfflineData();
        String json = heard(1, Hs4sControl.MSG_HS4S_OFFLINE_DATA).getStringExtra(Hs4sControl.MSG_HS4S_OFFLINE_DATA_EXTRA);
        assertEquals("72.5", new JSONObject(json).getJSONArray("offline").getJSONObject(0).getString("weightResult"));
    }

    @Test
    public void aFailedConsentFetchOrSecondStageEndsTheCheck() throws Exception {
        // the licence stand-in fails both: each broadcasts 8 and leaves the control free for the next check
        Hs4sAuthDialogThread dialog = new Hs4sAuthDialogThread(hs4s, app, "appId", "appSecret");
        hs4s.verifying = true;
        dialog.run();
        assertFalse(hs4s.verifying);
        hs4s.verifying = true;
        new VerifyTask(new Hs4sAuthDialogClickListener(dialog, app, "appId", "appSecret", "user"), app, "appId",
                "appSecret", "user").run();
        assertFalse(hs4s.verifying);
        // Only the second failure's broadcast, at index 2, is read here; the first sits at index 1
        // with the same action.
        assertEquals(8, heard(2, Hs4sControl.MSG_HS4S_USER_DATA).getIntExtra(Hs4sControl.MSG_HS4S_USER_DATA_EXTRA, 0));
    }

    @Test
    public void everyFrameOfOneReadIsDelivered() {
        List<byte[]> frames = new CopyOnWriteArrayList<>();
        PacketAssembler assembler = new PacketAssembler();
        assembler.setListener(frames::add);
        // Each frame is 8 bytes long and starts with 0xA0. Three copies are packed back to back
        // into one 24-byte read, so the assembler must split out all three instead of keeping only
        // the first.
        byte[] frame = {(byte) 0xA0, 5, 0, 2, (byte) 0xA6, 0x35, 2, (byte) 0xD5}, read = new byte[24];
        for (int i = 0; i < 3; i++) System.arraycopy(frame, 0, read, 8 * i, 8);
        assembler.feed(read, read.length);
        assertEquals(3, frames.size());
    }

    @Test
    public void disconnectIsBroadcastAndTheScaleDropped() throws Exception {
        hs4s.disconnect();
        assertEquals(ID, heard(1, Hs4sControl.MSG_HS4S_DISCONNECT).getStringExtra(Hs4sControl.MSG_HS4S_MAC));
        assertNull(manager.getHs4sDevice(ID));
    }

    @Test
    public void aScaleThatClosesTheLinkIsDropped() throws Exception {
        // switchOff closes the link from the scale's side; the same disconnect broadcast and
        // removal are expected as after disconnect() from the app.
        scale.switchOff();
        assertEquals(ID, heard(1, Hs4sControl.MSG_HS4S_DISCONNECT).getStringExtra(Hs4sControl.MSG_HS4S_MAC));
        assertNull(manager.getHs4sDevice(ID));
    }
}
