/*
 * Connects an HS5 scale over classic Bluetooth and checks that setting a user writes the expected
 * bytes into the scale's user slot. Setup opens the link directly through HSCommManager, with the
 * connect/disconnect callback recording into a list. Each test attaches to the HS5Control's
 * subject and waits for the set result. Teardown hangs up and waits until the manager no longer
 * knows the device.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import static org.junit.Assert.assertEquals;

import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.device.SdkRig;
import com.brivaza.android.sdk.hs.observer_comm.Interface_Observer_CommMsg_HS;
import com.brivaza.android.sdk.stub.RealSleepShadow;
import com.brivaza.android.sdk.stub.hs.Hs5ScaleStub;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An HS5 scale (stand-in) over classic Bluetooth takes a user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepShadow.class)
public class Hs5BluetoothTest {
    static final String MAC = "00:11:22:33:44:77";
    static final String ID = "001122334477";
    final List<String> events = new CopyOnWriteArrayList<>();
    DeviceManager manager;
    Hs5ScaleStub scale;

    @Before
    public void start() throws Exception {
        manager = SdkRig.start("user");
        manager.initHsStateCallback(new Interface_Observer_CommMsg_HS() {
            public void msgDeviceConnect_Hs(String mac, String type) { events.add("connect " + mac + " " + type); }
            public void msgDeviceDisconnect_Hs(String mac, String type) { events.add("disconnect " + mac + " " + type); }
        });
        scale = new Hs5ScaleStub(MAC, "HS5 scale");
        scale.attach();
        HSCommManager.getInstance().startBlueToothConnect(scale.device);
    }

    @After
    public void stop() throws Exception {
        scale.hangUp();
        // the lost link is reported before the next test's observers come
        SdkRig.waitFor(() -> manager.getHs5Device(ID) == null);
        SdkRig.stop(manager);
    }

    @Test
    public void aUserIsSetOnTheScale() throws Exception {
        assertEquals("connect " + ID + " HS5", events.get(0));
        HS5Control hs5 = manager.getHs5Device(ID);
        hs5.hs5Subject.attach(ok -> events.add("set " + ok));
        hs5.set("u12345x", 1, "Ann");
        SdkRig.waitFor(() -> events.size() == 2);
        assertEquals("set true", events.get(1));
        // In the stored slot, the user ID fills offsets 2 to 8 (seven characters) and the nickname
        // starts at offset 34. Slot 1 is the index passed to set.
        assertEquals("u12345x", new String(scale.users[1], 2, 7));
        assertEquals("Ann", new String(Arrays.copyOfRange(scale.users[1], 34, 37)));
    }

    @Test
    public void aNicknameLongerThanItsFieldIsCut() throws Exception {
        HS5Control hs5 = manager.getHs5Device(ID);
        hs5.hs5Subject.attach(ok -> events.add("set " + ok));
        hs5.set("u12345x", 2, "Maximiliana Montgomery-Fitzwilliams");
        SdkRig.waitFor(() -> events.size() == 2);
        assertEquals("set true", events.get(1));
        // The nickname field is 32 bytes from offset 34, so a 35-character name keeps its first 32
        // characters and set still reports true.
        assertEquals("Maximiliana Montgomery-Fitzwilli", new String(scale.users[2], 34, 32));
    }
}
