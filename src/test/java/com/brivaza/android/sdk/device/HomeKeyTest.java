/*
 * Checks the home-key pause and the classic scan's period, each test starting and stopping the SDK
 * itself through SdkRig. A close-system-dialogs broadcast with reason "homekey" must set
 * DeviceManager's static flag and stop discovery, and no BLE scan may start once the classic
 * period has passed. The second test calls scanDevice again 2 s into a scan and finds discovery
 * still on 5 s after the first call, so a restart runs a full period.
 */
package com.brivaza.android.sdk.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.brivaza.android.sdk.stub.RealSleepShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The classic scan's period, and the home key that pauses the SDK: the flag is set, and the classic and BLE scans stop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepShadow.class)
public class HomeKeyTest {

    @Test
    public void homeKeyBroadcastSetsTheFlagAndStopsBothScans() throws Exception {
        DeviceManager manager = SdkRig.start("user");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            manager.scanDevice();
            SdkRig.waitFor(adapter::isDiscovering);
            assertTrue(adapter.isDiscovering());

            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            // Delivers the broadcast to the SDK's receiver.
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(DeviceManager.isHomeKey());
            assertFalse(adapter.isDiscovering());
            Thread.sleep(4500); // past the classic scan's period, when the BLE scan would take over
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(adapter.isDiscovering());
            // No LE scan callback is registered, so the BLE scan did not start either.
            assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        } finally {
            // The flag is static, so it is cleared here; otherwise later tests would start paused.
            DeviceManager.setHomeKey(false);
            SdkRig.stop(manager);
        }
    }

    @Test
    public void aScanStartedAgainRunsItsWholePeriod() throws Exception {
        DeviceManager manager = SdkRig.start("user");
        try {
            manager.scanDevice();
            Thread.sleep(2000);
            manager.scanDevice();
            Thread.sleep(3000); // past the first scan's period, within the second's
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        } finally {
            SdkRig.stop(manager);
        }
    }
}
