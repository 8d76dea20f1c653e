/*
 * Connects a BleDeviceStub advertising as a PO3 through the SDK's scan and checks the PO callbacks
 * and the device map. Setup starts the SDK with SdkRig, registers the observer that appends to
 * events, makes the device appear and starts the scan. Teardown stops the SDK before shutting the
 * device down. The callbacks and getPoDevice both use the MAC without colons.
 */
package com.brivaza.android.sdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.brivaza.android.sdk.ble.manager.LPCBT43Service;
import com.brivaza.android.sdk.po.bluetooth.lpcbt.PO3Control;
import com.brivaza.android.sdk.po.observer_comm.Interface_Observer_CommMsg_PO;
import com.brivaza.android.sdk.stub.RealSleepShadow;
import com.brivaza.android.sdk.stub.ble.BleDeviceStub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Start, scan, connect and identify a BLE device (a stand-in PO3), and its disconnect. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepShadow.class)
public class BleConnectTest {
    static final String MAC = "8C:DE:52:00:00:01";
    /**
     * Appended to from SDK threads and read by the test thread, hence the copy-on-write list.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    DeviceManager manager;
    BleDeviceStub po3;

    @Before
    public void start() throws Exception {
        manager = SdkRig.start("user");
        manager.initPoStateCallaback(new Interface_Observer_CommMsg_PO() {
            public void msgDeviceConnect_Po(String mac, String type) { events.add("connect " + mac + " " + type); }
            public void msgDeviceDisconnect_Po(String mac, String type) { events.add("disconnect " + mac + " " + type); }
        });
        po3 = new BleDeviceStub(MAC, "Pulse Oximeter", new PO3Control(), 0xAC);
        po3.appear();
        manager.scanDevice();
    }

    @After
    public void stop() {
        SdkRig.stop(manager);
        po3.shutdown();
    }

    @Test
    public void aPo3InRangeIsConnectedIdentifiedAndReported() throws Exception {
        // The first event is the connect; the identification and the registered control are
        // checked after it.
        SdkRig.waitFor(() -> !events.isEmpty());
        assertEquals("connect 8CDE52000001 PO3", events.get(0));
        assertTrue(po3.identified);
        assertTrue(manager.getPoDevice("8CDE52000001") instanceof PO3Control);
    }

    @Test
    public void aDisconnectIsReportedAndTheDeviceRemoved() throws Exception {
        // Waits for the registered device rather than for the event, so disappear acts on a device
        // the manager already holds.
        SdkRig.waitFor(() -> manager.getPoDevice("8CDE52000001") != null);
        po3.disappear();
        // Two events: the earlier connect, then the disconnect.
        SdkRig.waitFor(() -> events.size() == 2);
        assertEquals("disconnect 8CDE52000001 PO3", events.get(1));
        assertNull(manager.getPoDevice("8CDE52000001"));
    }

    @Test
    public void aDeviceWithoutANameBreaksNoCallbackAndTheScanGoesOn() throws Exception {
        SdkRig.waitFor(() -> !events.isEmpty());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice nameless = adapter.getRemoteDevice("8C:DE:52:00:00:0F");
        ((LPCBT43Service) manager.lpcbtService).onConnectionStateChange(nameless, 0, 2);
        // Stops discovery first, so the final assertion passes only if the SDK restarts the scan
        // itself.
        adapter.cancelDiscovery();
        manager.lpcbtconnectCall.notifyConnected(nameless, 1);
        manager.lpcbtconnectCall.notifyConnected(nameless, 0);
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void aClassicDisconnectWithoutABleServiceScansOn() throws Exception {
        SdkRig.waitFor(() -> !events.isEmpty());
        manager.lpcbtService = null; // as on a phone without BLE, where it is never bound
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        // A connecting and a disconnect broadcast for a MAC that was never linked. With no BLE
        // service, handling the disconnect must still restart the classic scan.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DeviceManager.MSG_BT_CONNECTING_DEVICE).putExtra("mac", "8CDE52000002"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DeviceManager.MSG_DISCONNECT_DEVICE).putExtra("mac", "8CDE52000002"));
        // Delivers the broadcasts, whose receivers run on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }
}
