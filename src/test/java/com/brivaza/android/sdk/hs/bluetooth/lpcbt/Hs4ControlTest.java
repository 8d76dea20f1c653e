/*
 * Runs HS4Control operations against an Hs4Stub reached by a real scan. Setup points the SDK at a
 * local cloud server, starts the manager, makes the HS4 advertise, and scans until the control
 * appears. It then attaches an observer that records into a list and calls connect, whose check is
 * expected to report status 5. Tests beyond the check call pass(), which clears the list and sets
 * authorized, then drive measurement, offline records, firmware upgrade or disconnect and compare
 * the recorded strings and the HS4's state. Teardown stops the manager before shutting the HS4 and
 * the server.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivaza.android.sdk.ble.manager.FirmWare;
import com.brivaza.android.sdk.config.ApiConstants;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.device.SdkRig;
import com.brivaza.android.sdk.hs.observer_comm.Interface_Observer_CommMsg_HS;
import com.brivaza.android.sdk.stub.RealSleepShadow;
import com.brivaza.android.sdk.stub.ble.Hs4Stub;
import com.brivaza.android.sdk.stub.cloud.CloudServerStub;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** HS4 jobs from HS4Control's calls, on a stand-in HS4 that DeviceManager connected and identified. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepShadow.class)
public class Hs4ControlTest {
    static final String MAC = "8C:DE:52:00:00:04";
    final List<String> heard = new CopyOnWriteArrayList<>();
    DeviceManager manager;
    Hs4Stub hs4;
    HS4Control control;
    CloudServerStub server;

    @Before
    public void connect() throws Exception {
        server = new CloudServerStub();
        ApiConstants.defaultHost = server.host();
        manager = SdkRig.start("user");
        manager.initHsStateCallback(new Interface_Observer_CommMsg_HS() {
            public void msgDeviceConnect_Hs(String mac, String type) { }
            public void msgDeviceDisconnect_Hs(String mac, String type) { heard.add("disconnect " + mac); }
        });
        hs4 = new Hs4Stub(MAC);
        hs4.appear();
        manager.scanDevice();
        // Scanning is asynchronous, so the lookup by the colon-free MAC is polled until the
        // control is registered.
        SdkRig.waitFor(() -> manager.getHs4Device("8CDE52000004") != null);
        control = (HS4Control) manager.getHs4Device("8CDE52000004");
        control.addObserver(new BrivazaHS4Observer() {
            public void msgCurrentData_HS4(float bodyWeight) { heard.add("current " + bodyWeight); }
            public void msgOffLineData_HS4(String offLineJsonString) { heard.add("offline " + offLineJsonString); }
            public void msgOnLineData_HS4(float weight) { heard.add("online " + weight); }
            public void msgUserStatus(int status) { heard.add("status " + status); }
        });
        control.connect(RuntimeEnvironment.getApplication(), "hs-user", "key", "secret", 1);
        // connect returns before the check ends; waiting for its first status means every test
        // starts from "[status 5]".
        SdkRig.waitFor(() -> !heard.isEmpty());
    }

    /** Behind the licence check: what a pass sets. */
    void pass() {
        // Clearing first lets tests compare the list from empty, without the status entry left by
        // setup.
        heard.clear();
        control.authorized = true;
    }

    @After
    public void stop() {
        SdkRig.stop(manager);
        hs4.shutdown();
        server.stop();
    }

    @Test
    public void aRefusedLicenceCheckLeavesTheHs4Locked() throws Exception {
        assertEquals("[status 5]", heard.toString());
        // With authorized still false, both calls must send nothing. After 300 ms the list is
        // unchanged and the device's mode is still 0.
        control.startMeasure();
        control.getOfflineData();
        Thread.sleep(300);
        assertEquals("[status 5]", heard.toString());
        assertEquals(0, hs4.mode);
    }

    @Test
    public void aFailedConsentFetchOrSecondStageEndsTheCheck() throws Exception {
        // the licence stand-in fails both: each reports 8 and leaves the control free for the next check
        AuthorizationDialogThread dialog = new AuthorizationDialogThread(control, control.context, "key", "secret");
        control.verifying = true;
        dialog.run();
        assertFalse(control.verifying);
        control.verifying = true;
        new AuthVerifyThread(new DialogClickListener(dialog, control.context, "key", "secret", "hs-user"),
                control.context, "key", "secret", "hs-user").run();
        assertFalse(control.verifying);
        assertEquals("[status 5, status 8, status 8]", heard.toString());
    }

    @Test
    public void startMeasureReportsLiveAndStableWeightAndKeepsTheStableOne() throws Exception {
        // Three raw weights: 512 and 650 come back as the live values 51.2 and 65.0, and the last,
        // 666, as the stable 66.6, which is also the one uploaded.
        hs4.weights.addAll(Arrays.asList(512, 650, 666));
        pass();
        control.startMeasure();
        SdkRig.waitFor(() -> heard.size() == 3);
        assertEquals("[current 51.2, current 65.0, online 66.6]", heard.toString());
        String body = server.awaitRequest("/data/hs").body;
        // the row the SDK kept: the stable weight, dated as the time of the measurement
        JSONObject row = new JSONObject(body).getJSONArray("Data").getJSONObject(0);
        // The body must carry the user passed to connect as UserID, a weight within 0.01 of 66.6,
        // and a date in yyyy-MM-dd HH:mm:ss form.
        assertTrue(body, body.contains("\"UserID\":\"hs-user\"") && Math.abs(row.getDouble("weight") - 66.6) < 0.01
                && row.getString("measureDate").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void getOfflineDataGivesThePastRecords() throws Exception {
        hs4.offline.add(new byte[] { 0x07, (byte) 0xE8, 3, 5, 7, 9, 0, 0x02, (byte) 0x9A, 0, 0, 0, 0, 0, 0, 0 });
        hs4.offline.add(new byte[] { 0x07, (byte) 0xE8, 3, 6, 8, 0, 30, 0x02, (byte) 0x94, 0, 0, 0, 0, 0, 0, 0 });
        // This third record does not appear in the expected output; only the first two are
        // delivered.
        hs4.offline.add(new byte[] { 0x0B, (byte) 0xB8, 1, 1, 0, 0, 0, 0x02, (byte) 0x94, 0, 0, 0, 0, 0, 0, 0 });
        pass();
        control.getOfflineData();
        SdkRig.waitFor(() -> !heard.isEmpty());
        assertEquals("[offline {\"offline\":[{\"offlineDate\":\"2024-03-05 07:09:00\",\"weightResult\":\"66.6\"},"
                + "{\"offlineDate\":\"2024-03-06 08:00:30\",\"weightResult\":\"66.0\"}]}]", heard.toString());
    }

    @Test
    public void getOfflineDataWithNoneGivesAnEmptyString() throws Exception {
        pass();
        control.getOfflineData();
        SdkRig.waitFor(() -> !heard.isEmpty());
        // With no records, the observer receives an empty string rather than an empty JSON list,
        // so the entry is only the prefix.
        assertEquals("[offline ]", heard.toString());
    }

    @Test
    public void theFirmwareUpgradeSendsEveryPacketWithItsEntryAndEnds() throws Exception {
        pass();
        FirmWare firmware = new FirmWare();
        firmware.setEntries(Arrays.asList(new byte[] { 0x0A, 0x0B }, new byte[] { 0x1A, 0x1B }));
        byte[] first = new byte[20], second = new byte[20];
        Arrays.fill(first, (byte) 1);
        Arrays.fill(second, (byte) 2);
        // The first two information bytes are zero here; the check below expects them replaced and
        // the last two (0, 2) kept.
        control.setInformation(Arrays.asList((byte) 0, (byte) 0, (byte) 0, (byte) 2));
        control.setData(firmware, Arrays.asList(first, second));
        control.queryInformation();
        // The test waits for asleep rather than a packet count, so the packet and reset checks run
        // only once the device has finished.
        SdkRig.waitFor(() -> hs4.asleep);
        // the resume number from the device's D0 answer leads the information
        assertArrayEquals(new byte[] { 0x12, 0x34, 0, 2 }, hs4.information);
        // Each sent packet is a 2-byte entry followed by a 20-byte data block: packet 0 starts
        // with 0x0A, and packet 1 has 0x1B at index 1 and the second block at indices 2 to 21.
        assertEquals(2, hs4.packets.size());
        assertEquals(0x0A, hs4.packets.get(0)[0]);
        assertEquals(0x1B, hs4.packets.get(1)[1]);
        assertArrayEquals(second, Arrays.copyOfRange(hs4.packets.get(1), 2, 22));
        assertTrue(hs4.reset);
    }

    @Test
    public void disconnectDropsTheLink() throws Exception {
        control.disconnect();
        // Size 2 counts the status entry from setup plus the disconnect.
        SdkRig.waitFor(() -> heard.size() == 2);
        assertEquals("disconnect 8CDE52000004", heard.get(1));
        assertNull(manager.getHs4Device("8CDE52000004"));
    }
}
