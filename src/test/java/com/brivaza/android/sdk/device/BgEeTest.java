/*
 * Stores a BG5 EE code through DeviceManager under a MAC written with colons, reads it back using
 * the 12-character MAC without colons, and gets "0" for a MAC never stored. The Wi-Fi hosts are
 * set to loopback before init, and closeUdp releases the UDP side at the end.
 */
package com.brivaza.android.sdk.device;

import static org.junit.Assert.assertEquals;

import com.brivaza.android.sdk.hs.wifi.WiFiCommManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The BG5 EE code is stored under the MAC with colons and found again from the 12-character MAC. */
@RunWith(RobolectricTestRunner.class)
public class BgEeTest {

    @Test
    public void getEeWithA12CharacterMacFindsWhatSetEeStored() {
        WiFiCommManager.bindHost = "127.0.0.1";
        WiFiCommManager.broadcastHost = "127.0.0.1";
        DeviceManager manager = DeviceManager.getInstance();
        manager.initDeviceManager(RuntimeEnvironment.getApplication(), "user");
        manager.setEE("8C:DE:52:00:00:02", "030000");
        assertEquals("030000", manager.getEE("8CDE52000002"));
        // A MAC with no stored code gives "0", not null.
        assertEquals("0", manager.getEE("8CDE52000003"));
        manager.closeUdp();
    }
}
