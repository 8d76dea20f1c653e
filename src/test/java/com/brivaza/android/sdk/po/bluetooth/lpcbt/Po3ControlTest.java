package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivaza.android.sdk.ble.manager.FirmWare;
import com.brivaza.android.sdk.config.ApiConstants;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.device.SdkRig;
import com.brivaza.android.sdk.po.observer_comm.Interface_Observer_CommMsg_PO;
import com.brivaza.android.sdk.stub.RealSleepShadow;
import com.brivaza.android.sdk.stub.ble.Po3Stub;
import com.brivaza.android.sdk.stub.cloud.CloudServerStub;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** PO3 jobs from PO3Control's calls, on a stand-in PO3 that DeviceManager connected and identified. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepShadow.class)
public class Po3ControlTest {
    static final String MAC = "8C:DE:52:00:00:03";
    final List<String> heard = new CopyOnWriteArrayList<>();
    DeviceManager manager;
    Po3Stub po3;
    PO3Control control;
    CloudServerStub server;

    @Before
    public void connect() throws Exception {
        server = new CloudServerStub();
        ApiConstants.defaultHost = server.host();
        manager = SdkRig.start("user");
        manager.initPoStateCallaback(new Interface_Observer_CommMsg_PO() {
            public void msgDeviceConnect_Po(String mac, String type) { }
            public void msgDeviceDisconnect_Po(String mac, String type) { heard.add("disconnect " + mac); }
        });
        po3 = new Po3Stub(MAC);
        po3.appear();
        manager.scanDevice();
        SdkRig.waitFor(() -> manager.getPoDevice("8CDE52000003") != null);
        control = (PO3Control) manager.getPoDevice("8CDE52000003");
        control.addObserver(new BrivazaPO3Observer() {
            public void msgUserStatus(int status) { heard.add("status " + status); }
            public void msgBattery(int data) { heard.add("battery " + data); }
            public void msgHistroyData(String data) { heard.add("history " + data); }
            public void msgRealtimeData(String data) { heard.add("realtime " + data); }
            public void msgResultData(String data) { heard.add("result " + data); }
        });
        control.connect(RuntimeEnvironment.getApplication(), "po-user", "key", "secret");
        SdkRig.waitFor(() -> !heard.isEmpty());
    }

    /** Behind the licence check: what a pass does. */
    void pass() throws Exception {
        heard.clear();
        control.identified = true;
        control.syncTime();
        SdkRig.waitFor(() -> po3.clock != null);
    }

    @After
    public void stop() {
        SdkRig.stop(manager);
        po3.shutdown();
        server.stop();
    }

    @Test
    public void aRefusedLicenceCheckLeavesThePo3Locked() throws Exception {
        assertEquals("[status 5]", heard.toString());
        control.getBattery();
        control.syncHistoryDatas();
        control.startRealTime();
        Thread.sleep(300);
        assertEquals("[status 5]", heard.toString());
        assertNull(po3.clock);
    }

    @Test
    public void getBatteryReportsTheLevel() throws Exception {
        pass();
        control.getBattery();
        SdkRig.waitFor(() -> !heard.isEmpty());
        assertEquals("[battery 85]", heard.toString());
    }

    @Test
    public void syncHistoryDatasGivesEachRecordOnce() throws Exception {
        po3.history.add(new byte[] { 24, 3, 5, 7, 9, 0, 97, 61, 24, 3, 5, 8, 0, 0, 96, 70 });
        po3.history.add(new byte[] { 24, 3, 6, 7, 0, 0, 98, 62, 24, 3, 6, 8, 0, 0, 95, 71, 24, 3, 6, 9, 0, 0, 94, 72,
                24, 3, 6, 10, 0, 0, 93, 73 });
        pass();
        control.syncHistoryDatas();
        SdkRig.waitFor(() -> heard.size() == 2);
        assertEquals("[history {\"historyData\":[{\"date\":\"2024-03-05 07:09:00\",\"spo2\":97,\"pulse\":61},"
                + "{\"date\":\"2024-03-05 08:00:00\",\"spo2\":96,\"pulse\":70}]}, "
                + "history {\"historyData\":[{\"date\":\"2024-03-06 07:00:00\",\"spo2\":98,\"pulse\":62},"
                + "{\"date\":\"2024-03-06 08:00:00\",\"spo2\":95,\"pulse\":71},"
                + "{\"date\":\"2024-03-06 09:00:00\",\"spo2\":94,\"pulse\":72},"
                + "{\"date\":\"2024-03-06 10:00:00\",\"spo2\":93,\"pulse\":73}]}]", heard.toString());

        // the device keeps its history: a later sync gives only what it stored since
        heard.clear();
        po3.history.add(new byte[] { 24, 3, 7, 7, 0, 0, 99, 63, 24, 3, 7, 8, 0, 0, 98, 64 });
        control.syncHistoryDatas();
        SdkRig.waitFor(() -> heard.size() == 3);
        assertEquals("[history {\"historyData\":[]}, history {\"historyData\":[]}, "
                + "history {\"historyData\":[{\"date\":\"2024-03-07 07:00:00\",\"spo2\":99,\"pulse\":63},"
                + "{\"date\":\"2024-03-07 08:00:00\",\"spo2\":98,\"pulse\":64}]}]", heard.toString());
    }

    @Test
    public void aHistoryBlockAfterAOneFrameBlockKeepsItsFirstFrame() throws Exception {
        pass();
        po3.send((byte) 0xAB, new byte[] { 24, 3, 5, 7, 0, 0, 97, 61 });
        po3.send((byte) 0xAB, new byte[] { 24, 3, 6, 7, 0, 0, 98, 62, 24, 3, 6, 8, 0, 0, 95, 71 });
        SdkRig.waitFor(() -> heard.size() == 2);
        assertEquals("[history {\"historyData\":[{\"date\":\"2024-03-05 07:00:00\",\"spo2\":97,\"pulse\":61}]}, "
                + "history {\"historyData\":[{\"date\":\"2024-03-06 07:00:00\",\"spo2\":98,\"pulse\":62},"
                + "{\"date\":\"2024-03-06 08:00:00\",\"spo2\":95,\"pulse\":71}]}]", heard.toString());
    }

    @Test
    public void syncHistoryDatasWithNoneGivesNull() throws Exception {
        pass();
        control.syncHistoryDatas();
        SdkRig.waitFor(() -> !heard.isEmpty());
        assertEquals("[history null]", heard.toString());
    }

    @Test
    public void startRealTimeReportsEachFrameAndKeepsTheResult() throws Exception {
        po3.readings.add(new byte[] { 60, 98, 1 });
        po3.readings.add(new byte[] { 62, 97, 1 });
        pass();
        control.startRealTime();
        SdkRig.waitFor(() -> heard.size() == 3);
        assertEquals("[realtime {\"spo2\":98,\"pulse\":60,\"status\":1}, realtime {\"spo2\":97,\"pulse\":62,\"status\":1}, "
                + "result {\"spo2\":97,\"pulse\":62,\"status\":1}]", heard.toString());
        String body = server.awaitRequest("/data/po").body;
        assertTrue(body, body.contains("\"spo2\":97") && body.contains("\"pulse\":62"));
    }

    @Test
    public void theFirmwareUpgradeSendsEveryPacketWithItsEntry() throws Exception {
        pass();
        FirmWare firmware = new FirmWare();
        firmware.setEntries(Arrays.asList(new byte[] { 0x0A, 0x0B }, new byte[] { 0x1A, 0x1B }));
        byte[] first = new byte[20], second = new byte[20];
        Arrays.fill(first, (byte) 1);
        Arrays.fill(second, (byte) 2);
        control.setInformation(Arrays.asList((byte) 0, (byte) 0, (byte) 0, (byte) 2));
        control.setData(firmware, Arrays.asList(first, second));
        control.queryInformation();
        SdkRig.waitFor(() -> po3.packets.size() == 2);
        control.upDateReturn();
        control.stopUpdate();
        SdkRig.waitFor(() -> po3.asleep);
        assertArrayEquals(new byte[] { 0, 0, 0, 2 }, po3.information);
        assertEquals(0x0A, po3.packets.get(0)[0]);
        assertEquals(0x1B, po3.packets.get(1)[1]);
        assertArrayEquals(second, Arrays.copyOfRange(po3.packets.get(1), 2, 22));
        assertTrue(po3.reset);
    }

    @Test
    public void disconnectDropsTheLink() throws Exception {
        control.disconnect();
        SdkRig.waitFor(() -> heard.size() == 2);
        assertEquals("disconnect 8CDE52000003", heard.get(1));
        assertNull(manager.getPoDevice("8CDE52000003"));
    }
}
