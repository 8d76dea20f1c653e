/*
 * Drives an HS3 scale through the SDK under Robolectric. Each test starts a DeviceManager,
 * attaches an Hs3ScaleStub, opens a classic Bluetooth link through the HSCommManager singleton,
 * and subscribes to both the connect/disconnect callbacks and the HS3Control's subject. Every
 * message is recorded as a string in one shared list. Assertions compare that list in arrival
 * order, so the connect event is always entry 0, and each test waits on the list's size before
 * checking. Teardown hangs the scale up and waits until the manager drops the device, so a later
 * test's observers never receive this test's disconnect.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brivaza.android.sdk.config.ApiConstants;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.device.SdkRig;
import com.brivaza.android.sdk.hs.observer_comm.Interface_Observer_CommMsg_HS;
import com.brivaza.android.sdk.hs.observer_hs3.Interface_Observer_HS3;
import com.brivaza.android.sdk.stub.RealSleepShadow;
import com.brivaza.android.sdk.stub.cloud.CloudServerStub;
import com.brivaza.android.sdk.stub.hs.Hs3ScaleStub;

import java.text.SimpleDateFormat;
import java.util.Date;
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

/** An HS3 scale (stand-in) over classic Bluetooth: connect, licence check, probe, time sync, weights, records, errors, link loss. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepShadow.class)
public class Hs3ScaleTest {
    static final String MAC = "00:11:22:33:44:66";
    static final String ID = "001122334466";
    /**
     * Written from SDK threads and read by the test thread, hence a copy-on-write list. Entries
     * are compared as whole strings in order, so the prefixes written below ("connect", "status",
     * "result", "offline", "error") must stay in step with the assertions.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    DeviceManager manager;
    Hs3ScaleStub scale;
    HS3Control hs3;

    @Before
    public void start() throws Exception {
        manager = SdkRig.start("user");
        manager.initHsStateCallback(new Interface_Observer_CommMsg_HS() {
            public void msgDeviceConnect_Hs(String mac, String type) { events.add("connect " + mac + " " + type); }
            public void msgDeviceDisconnect_Hs(String mac, String type) { events.add("disconnect " + mac + " " + type); }
        });
        scale = new Hs3ScaleStub(MAC, "HS3 scale");
        scale.attach();
        // The link is opened straight from the stub's device, without a scan. The connect callback
        // it triggers is what each test finds at events.get(0).
        HSCommManager.getInstance().startBlueToothConnect(scale.device);
        // The control is looked up only after startBlueToothConnect has run; its key is the MAC
        // with the colons removed.
        hs3 = manager.getHs3Device(ID);
        hs3.hs3Subject.attach(new Interface_Observer_HS3() {
            public void msgUserStatus(int status) { events.add("status " + status); }
            public void msgConnectResult(boolean ok) { events.add("connected " + ok); }
            public void msgoffLineData(String data) { events.add("offline " + data); }
            public void msgError(int code) { events.add("error " + code); }
            public void msgResult(String data) { events.add("result " + data); }
        });
    }

    @After
    public void stop() throws Exception {
        scale.hangUp();
        // the lost link is reported before the next test's observers come
        SdkRig.waitFor(() -> manager.getHs3Device(ID) == null);
        SdkRig.stop(manager);
    }

    @Test
    public void connectIsReportedAndTheLicenceCheckRefuses() throws Exception {
        assertEquals("connect " + ID + " HS3", events.get(0));
        hs3.connect(RuntimeEnvironment.getApplication(), ID, "project", "model");
        // Size 2 means the connect event plus one status from the check; status 5 is the value
        // expected for a refused licence.
        SdkRig.waitFor(() -> events.size() == 2);
        assertEquals(List.of("connect " + ID + " HS3", "status 5"), events);
    }

    @Test
    public void aFailedConsentFetchOrSecondStageEndsTheCheck() throws Exception {
        // the licence stand-in fails both: each reports 8 and leaves the control free for the next check
        Application app = RuntimeEnvironment.getApplication();
        AuthorizationDialogThread dialog = new AuthorizationDialogThread(hs3, app, "project", "model");
        // The flag is set by hand because the thread is run directly rather than through connect;
        // each assertFalse after a run shows that failure path clears the flag.
        hs3.verifying = true;
        // run() executes on the test thread, so the status arrives before it returns and the final
        // assertion needs no waitFor.
        dialog.run();
        assertFalse(hs3.verifying);
        hs3.verifying = true;
        new AuthorizationThread(new AuthorizationClickListener(dialog, app, "project", "model", ID), app,
                "project", "model", ID).run();
        assertFalse(hs3.verifying);
        assertEquals(List.of("connect " + ID + " HS3", "status 8", "status 8"), events);
    }

    @Test
    public void behindTheCheckTheProbeAndTheScalesTimeSyncConnect() throws Exception {
        // checkConnection is expected to be true without any licence step; the scale's hello()
        // then yields the "connected true" message as the second event.
        assertTrue(hs3.checkConnection());
        scale.hello();
        SdkRig.waitFor(() -> events.size() == 2);
        assertEquals("connected true", events.get(1));
    }

    @Test
    public void aLiveWeightIsReportedAndUploaded() throws Exception {
        CloudServerStub server = new CloudServerStub();
        try {
            // Pointing the SDK at the local server lets awaitRequest see the upload; the finally
            // block stops the server even when an assertion fails.
            ApiConstants.defaultHost = server.host();
            hs3.address = ID; // as connect(...) sets it, before its check
            scale.weigh(725);
            SdkRig.waitFor(() -> events.size() == 2);
            // A load of 725 from the scale comes out as weightResult 72.5. The regex allows other
            // fields before it in the single onLineData entry.
            assertTrue(events.get(1), events.get(1).matches("result \\{\"onLineData\":\\[\\{.*\"weightResult\":\"72.5\"}]}"));
            assertTrue(server.awaitRequest("/data/hs").body.contains("72.5"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void storedRecordsSinceTheLastSyncArriveOnce() throws Exception {
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The last sync is set to one day ago (86,400,000 ms) in the same yyyy-MM-dd HH:mm:ss
        // form. Of records made 2 days, 2 hours and 1 hour ago, only the two later ones are newer
        // and expected.
        RuntimeEnvironment.getApplication().getSharedPreferences("LastSyncTime", 0).edit()
                .putString(ID, format.format(new Date(now - 86_400_000))).commit();
        scale.records.add(new long[] {now - 172_800_000, 700});
        scale.records.add(new long[] {now - 7_200_000, 725});
        scale.records.add(new long[] {now - 3_600_000, 731});
        // With repeatFirstRecord set, the count of exactly two below also checks that no record
        // arrives twice.
        scale.repeatFirstRecord = true;
        hs3.getOfflineData();
        SdkRig.waitFor(() -> events.size() == 2);
        // substring(8) drops the eight-character "offline " prefix added by the observer, leaving
        // the JSON.
        JSONArray records = new JSONObject(events.get(1).substring(8)).getJSONArray("offlineData");
        assertEquals(2, records.length());
        assertEquals("72.5", records.getJSONObject(0).getString("weightResult"));
        assertEquals("73.1", records.getJSONObject(1).getString("weightResult"));
    }

    @Test
    public void withNoStoredRecordsAnEmptyListArrives() throws Exception {
        hs3.getOfflineData();
        SdkRig.waitFor(() -> events.size() == 2);
        assertEquals("offline {\"offlineData\":[]}", events.get(1));
    }

    @Test
    public void aScaleErrorIsReported() throws Exception {
        scale.error(3);
        SdkRig.waitFor(() -> events.size() == 2);
        assertEquals("error 3", events.get(1));
    }

    @Test
    public void aLostLinkIsReportedAndTheScaleDropped() throws Exception {
        scale.hello();
        SdkRig.waitFor(() -> events.size() == 2);
        scale.hangUp();
        // The disconnect is the third event, after connect and "connected true"; after it, the
        // manager returns no control for the ID.
        SdkRig.waitFor(() -> events.size() == 3);
        assertEquals("disconnect " + ID + " HS3", events.get(2));
        assertNull(manager.getHs3Device(ID));
    }
}
