/*
 * Checks the bind life cycle. After initDeviceManager and initReceiver, the BLE service becomes
 * bound; the test waits up to 100 × 20 ms = 2 s for it, idling the main looper. unReceiver must
 * then unbind that same serviceConnection, as the shadow application's list of unbound connections
 * shows. Unlike SdkRig.start, it does not enable the adapter.
 */
package com.brivaza.android.sdk.device;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brivaza.android.sdk.hs.wifi.WiFiCommManager;
import com.brivaza.android.sdk.stub.RealSleepShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The start: an app inits the SDK, binds the BLE service, and unbinds it at the end. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepShadow.class)
public class SdkStartTest {

    @Test
    public void initReceiverBindsTheBleServiceAndUnReceiverUnbindsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        WiFiCommManager.bindHost = "127.0.0.1";
        WiFiCommManager.broadcastHost = "127.0.0.1";

        DeviceManager manager = DeviceManager.getInstance();
        manager.lpcbtService = null; // an earlier test's service would end the wait before this one binds
        manager.initDeviceManager(app, "user");
        manager.initReceiver();
        // Idles the main looper on each pass, because the bind callback is delivered there.
        for (int i = 0; i < 100 && manager.lpcbtService == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(manager.lpcbtService);

        manager.unReceiver();
        // Checks that the very connection object the manager bound is the one unbound.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(manager.serviceConnection));
    }
}
