/*
 * Runs the SDK as an app would and prints connect and disconnect events for a PO3 that comes into
 * range and leaves; it asserts nothing. After the host settings it inits the SDK, registers the
 * observer and the receivers, and scans. It then makes the device appear, waits until getPoDevice
 * returns it, keeps it for a second, removes it and waits until it is gone. unReceiver unbinds the
 * BLE service before the device is shut down.
 */
package com.brivaza.android.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.hs.wifi.WiFiCommManager;
import com.brivaza.android.sdk.po.bluetooth.lpcbt.PO3Control;
import com.brivaza.android.sdk.po.observer_comm.Interface_Observer_CommMsg_PO;
import com.brivaza.android.sdk.stub.RealSleepShadow;
import com.brivaza.android.sdk.stub.ble.BleDeviceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An app's part, under Robolectric: starts the SDK, registers an observer, scans, and prints each
 * connect and disconnect event while a stand-in PO3 comes into range and goes again.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepShadow.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        // The host's settings (BLE and the adapter are off by default, no fixed address).
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        WiFiCommManager.bindHost = "127.0.0.1";
        WiFiCommManager.broadcastHost = "127.0.0.1";

        // The app's part.
        DeviceManager manager = DeviceManager.getInstance();
        manager.initDeviceManager(app, "user@example.com");
        manager.initPoStateCallaback(new Interface_Observer_CommMsg_PO() {
            public void msgDeviceConnect_Po(String mac, String type) { System.out.println("connected    " + type + " " + mac); }
            public void msgDeviceDisconnect_Po(String mac, String type) { System.out.println("disconnected " + type + " " + mac); }
        });
        manager.initReceiver();
        manager.scanDevice();
        System.out.println("scanning");

        BleDeviceStub po3 = new BleDeviceStub("8C:DE:52:00:00:01", "Pulse Oximeter", new PO3Control(), 0xAC);
        po3.appear();
        // Waits up to 300 × 100 ms = 30 s for the connect.
        for (int i = 0; i < 300 && manager.getPoDevice("8CDE52000001") == null; i++) run(100);
        // Keeps the device connected for a second before it leaves.
        run(1000);
        po3.disappear();
        for (int i = 0; i < 300 && manager.getPoDevice("8CDE52000001") != null; i++) run(100);
        run(500);
        // Receivers are removed before the device shuts down, the same order SdkRig.stop and
        // BleConnectTest use.
        manager.unReceiver();
        run(200);
        po3.shutdown();
        System.out.println("stopped");
    }

    /** Lets the main looper run for a while, as an app's main thread would. */
    static void run(long millis) throws InterruptedException {
        // Measured by wall clock and idling every 20 ms, so posted work and broadcasts run in
        // between; the loop can overrun by up to one step.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
