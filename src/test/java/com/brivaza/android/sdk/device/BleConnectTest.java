package com.brivaza.android.sdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brivaza.android.sdk.ble.manager.LPCBT43Service;
import com.brivaza.android.sdk.hs.wifi.WiFiCommManager;
import com.brivaza.android.sdk.po.bluetooth.lpcbt.PO3Control;
import com.brivaza.android.sdk.po.observer_comm.Interface_Observer_CommMsg_PO;
import com.brivaza.android.sdk.stub.RealSleepShadow;
import com.brivaza.android.sdk.stub.ble.BleDeviceStub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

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
    final List<String> events = new CopyOnWriteArrayList<>();
    DeviceManager manager;
    BleDeviceStub po3;

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(new ComponentName(app, LPCBT43Service.class));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        WiFiCommManager.bindHost = "127.0.0.1";
        WiFiCommManager.broadcastHost = "127.0.0.1";

        manager = DeviceManager.getInstance();
        // The singleton outlives each test's Robolectric adapter and service: take this test's.
        manager.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        manager.lpcbtService = null;
        manager.initDeviceManager(app, "user");
        manager.initPoStateCallaback(new Interface_Observer_CommMsg_PO() {
            public void msgDeviceConnect_Po(String mac, String type) { events.add("connect " + mac + " " + type); }
            public void msgDeviceDisconnect_Po(String mac, String type) { events.add("disconnect " + mac + " " + type); }
        });
        manager.initReceiver();
        waitFor(() -> manager.lpcbtService != null);

        po3 = new BleDeviceStub(MAC, "Pulse Oximeter", new PO3Control(), 0xAC);
        po3.appear();
        manager.scanDevice();
    }

    @After
    public void stop() {
        manager.unReceiver();
        shadowOf(Looper.getMainLooper()).idle(); // the unbind destroys the service, which drops every link
        po3.shutdown();
    }

    @Test
    public void aPo3InRangeIsConnectedIdentifiedAndReported() throws Exception {
        waitFor(() -> !events.isEmpty());
        assertEquals("connect 8CDE52000001 PO3", events.get(0));
        assertTrue(po3.identified);
        assertTrue(manager.getPoDevice("8CDE52000001") instanceof PO3Control);
    }

    @Test
    public void aDisconnectIsReportedAndTheDeviceRemoved() throws Exception {
        waitFor(() -> manager.getPoDevice("8CDE52000001") != null);
        po3.disappear();
        waitFor(() -> events.size() == 2);
        assertEquals("disconnect 8CDE52000001 PO3", events.get(1));
        assertNull(manager.getPoDevice("8CDE52000001"));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
