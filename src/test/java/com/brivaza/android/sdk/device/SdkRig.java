/*
 * Start, stop and wait helpers for tests that drive the DeviceManager singleton under Robolectric.
 * start turns on the BLE feature and the adapter, points the Wi-Fi manager at loopback, replaces
 * state left by an earlier test and initializes the SDK as an app does. stop undoes this, so every
 * start must be paired with a stop.
 */
package com.brivaza.android.sdk.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brivaza.android.sdk.hs.wifi.WiFiCommManager;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Test rig: the host settings an app's start needs under Robolectric (BLE and the adapter
 * off by default, no fixed address), the SDK started as an app starts it, and waits that idle the main looper.
 */
public final class SdkRig {

    /**
     * Static helpers only; not instantiated.
     */
    private SdkRig() {
    }

    /** initDeviceManager(app, userId) and initReceiver(), then waits for the BLE service to be bound. */
    public static DeviceManager start(String userId) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        WiFiCommManager.bindHost = "127.0.0.1";
        WiFiCommManager.broadcastHost = "127.0.0.1";

        DeviceManager manager = DeviceManager.getInstance();
        // The singleton outlives each test's Robolectric adapter and service: take this test's.
        manager.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Cleared so that the wait below ends only when this test's own service binds.
        manager.lpcbtService = null;
        manager.initDeviceManager(app, userId);
        manager.initReceiver();
        waitFor(() -> manager.lpcbtService != null);
        return manager;
    }

    /**
     * unReceiver(), and the unbind that destroys the BLE service (it drops every link). The pending scan
     * timer is cancelled too: its idle broadcast would reach the next test's receiver before its BLE service.
     */
    public static void stop(DeviceManager manager) {
        // Cancelled before the receivers are removed.
        if (manager.scanTimer != null) manager.scanTimer.cancel();
        manager.unReceiver();
        // Cleared so that the next start waits for a fresh bind.
        manager.lpcbtService = null;
        // Runs the pending unbind and its callbacks before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 15 s for the condition, idling the main looper every 20 ms. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 750 × 20 ms = 15 s. It returns silently on timeout, so callers assert on the
        // condition afterwards.
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
