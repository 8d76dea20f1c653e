/*
 * Runs each AM3Control job over BLE against an Am3Stub, from the public call to the
 * BrivazaAM3Observer callback it produces. connect() makes the stub appear, scans, waits until the
 * manager holds the control under the colon-free address and attaches a proxy observer that logs
 * every callback as its name plus first argument. After the licence check refuses, tests call
 * pass(), which sets authorized and syncs the clock before any gated command. await() takes
 * matched entries off heard, so each callback can be asserted once and leftovers show up.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivaza.android.sdk.am.observer_comm.Interface_Observer_CommMsg_AM;
import com.brivaza.android.sdk.ble.manager.FirmWare;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.device.SdkRig;
import com.brivaza.android.sdk.stub.RealSleepShadow;
import com.brivaza.android.sdk.stub.ble.Am3Stub;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** AM3 over BLE: every job of AM3Control, from its public call on a connected stand-in to BrivazaAM3Observer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepShadow.class)
public class Am3JobsTest {
    /**
     * The manager stores the device without colons, as "8CDE52000003" (448).
     */
    static final String MAC = "8C:DE:52:00:00:03";
    /**
     * events gets connect and disconnect lines from the connection observer, and heard gets every
     * BrivazaAM3Observer call.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    final List<String> heard = new CopyOnWriteArrayList<>();
    DeviceManager manager;
    Am3Stub am3;
    AM3Control control;

    @Before
    public void connect() throws Exception {
        manager = SdkRig.start("user");
        manager.initAmStateCallback(new Interface_Observer_CommMsg_AM() {
            public void msgDeviceConnect_Am(String mac, String type) { events.add("connect " + mac + " " + type); }
            public void msgDeviceDisconnect_Am(String mac, String type) { events.add("disconnect " + mac + " " + type); }
        });
        am3 = new Am3Stub(MAC, "Activity Monitor");
        am3.appear();
        manager.scanDevice();
        SdkRig.waitFor(() -> manager.getAmDevice("8CDE52000003") != null);
        control = (AM3Control) manager.getAmDevice("8CDE52000003");
        // The proxy reads a[0] without checking, so every observer method reached here must take
        // at least one argument; int arrays are printed element by element.
        control.addObserver((BrivazaAM3Observer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {BrivazaAM3Observer.class}, (p, m, a) -> {
                    heard.add(m.getName() + " " + (a[0] instanceof int[] ? Arrays.toString((int[]) a[0]) : a[0]));
                    return null;
                }));
        // The app key and secret go to the licence check, which the stub refuses.
        control.connect(RuntimeEnvironment.getApplication(), "am3-user", "appKey", "appSecret");
        // Consuming the refusal here means every test starts with heard empty.
        assertEquals("5", await("msgUserStatus_AM3")); // the licence stand-in refuses
    }

    /** What a pass does: authorized, then the clock. */
    void pass() throws Exception {
        // Setting authorized directly skips the check; syncTime then runs as a gated command, and
        // the wait ends once the stub has stored a clock.
        control.authorized = true;
        control.syncTime();
        SdkRig.waitFor(() -> am3.clock != null);
    }

    @After
    public void stop() {
        SdkRig.stop(manager);
        am3.shutdown();
    }

    /** Waits for the next callback of that name and takes it off the list. */
    String await(String method) throws Exception {
        // Matching on the name plus a space stops one callback name from matching a longer one
        // that begins with it.
        SdkRig.waitFor(() -> heard.stream().anyMatch(h -> h.startsWith(method + " ")));
        // If the wait ends with no match, the loop finds nothing and the AssertionError lists what
        // was heard.
        for (String h : heard) {
            if (h.startsWith(method + " ")) {
                heard.remove(h);
                return h.substring(method.length() + 1);
            }
        }
        throw new AssertionError(method + " not heard; heard " + heard);
    }

    @Test
    public void aRefusedCheckLeavesTheDeviceLocked() throws Exception {
        // At this point the only connection event is the connect line, with type AM3.
        assertEquals("[connect 8CDE52000003 AM3]", events.toString());
        // Both calls come before authorization, so the control must not send them to the stub.
        control.queryAMState();
        control.syncActivityData();
        control.authorized = true; // only to show, by a later command, that nothing went before it
        control.getUserID();
        await("msgUserId_AM3");
        // The stub received only 0xA2, the user ID query, which proves the two earlier calls sent
        // nothing.
        assertEquals(Arrays.asList(0xA2), am3.heard);
        // Apart from the user ID callback taken by await, no state or activity callback arrived.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void userIdProfileResetStateFlightModeAndRealTimeData() throws Exception {
        pass();
        // The clock's first byte is the current year minus 2000.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2000, am3.clock[0]);
        control.setUser(123456);
        assertEquals("true", await("msgSetUserId_AM3"));
        control.getUserID();
        assertEquals("123456", await("msgUserId_AM3"));

        // The read back at 510-511 shows weight 70.5, height 175, age 30, gender 1 and target
        // 10000; the arguments 0 and 2 are not read back here.
        control.setUserInfo(30, 175, 70.5f, 1, 0, 10000, 2);
        assertEquals("true", await("msgSetUserInfo_AM3"));
        assertEquals(1787, am3.bmr); // 1702.366 * 1.05, rounded
        control.getUserInfo();
        JSONObject info = new JSONObject(await("msgUserinfo_AM3")).getJSONArray("userInfo").getJSONObject(0);
        assertEquals("70.5", info.getString("weight"));
        assertEquals("175 30 1 10000", info.getString("height") + " " + info.getString("age") + " "
                + info.getString("gender") + " " + info.getString("target"));

        control.reset(123456);
        assertEquals("true", await("msgReset_AM3"));

        am3.battery = 7;
        control.queryAMState();
        // The stub's battery 7 is reported as "70", that is, ten times the raw value.
        assertEquals("{\"stateInfo\":[{\"state\":\"1\",\"battery\":\"70\"}]}", await("msgStateInfo_AM3"));
        control.setFlyMode();
        assertEquals("true", await("msgSetMode_AM3"));
        assertTrue(am3.flightMode);
        am3.steps = 4321;
        am3.calories = 123;
        // Taking the second of the day before and after the call brackets the time at which the
        // BMR share is prorated, and min/max keep the bounds valid across midnight; at 43200 s the
        // total is 123 + (int)(1787 / 86400 * 43200) = 123 + 893 = 1016.
        int before = secondOfDay();
        control.syncRealData();
        JSONObject real = new JSONObject(await("msgRealData_AM3")).getJSONArray("realData").getJSONObject(0);
        int after = secondOfDay();
        assertEquals("4321 123", real.getString("steps") + " " + real.getString("calorie"));
        int total = Integer.parseInt(real.getString("totalCalories")); // plus the stored BMR, prorated to the time of day
        assertTrue(total + " at " + after, total >= 123 + (int) (1787 / 86400.0F * Math.min(before, after))
                && total <= 123 + (int) (1787 / 86400.0F * Math.max(before, after)));
    }

    /**
     * Seconds since local midnight, from the hour, minute and second fields.
     */
    static int secondOfDay() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
    }

    @Test
    public void activityAndSleepRecordsArriveInSeveralPacketsOnceEach() throws Exception {
        pass();
        // Each 6-byte entry i is filled with i, so entry 9 has hour 9, minute 9 and two bytes of 9
        // each for steps and calories: 9 * 256 + 9 = 2313, which is the value expected at 551.
        am3.activity.add(record(24, 3, 5, 10, 6)); // 60 bytes: groups of 3 and 2 frames
        am3.activity.add(record(24, 3, 6, 2, 6));
        control.syncActivityData();
        List<JSONArray> days = new ArrayList<>();
        days.add(new JSONObject(await("msgActivityData_AM3")).getJSONArray("activity"));
        days.add(new JSONObject(await("msgActivityData_AM3")).getJSONArray("activity"));
        // The two days may arrive in either order, so they are sorted longest first before being
        // indexed.
        days.sort((x, y) -> y.length() - x.length());
        assertEquals(10, days.get(0).length());
        assertEquals("{\"time\":\"2024-3-5 9:9\",\"steps\":\"2313\",\"calorie\":\"2313\"}", days.get(0).getJSONObject(9).toString());
        assertEquals(2, days.get(1).length());

        // Sleep entries are 3 bytes, so entry 19 gives hour 19, minute 19 and level 19.
        am3.sleep.add(record(24, 3, 5, 20, 3)); // 60 bytes
        control.syncSleepData();
        JSONArray night = new JSONObject(await("msgSleepData_AM3")).getJSONArray("sleep");
        assertEquals(20, night.length());
        assertEquals("{\"time\":\"2024-3-5 19:19\",\"level\":\"19\"}", night.getJSONObject(19).toString());

        // a second sync delivers only what is new (the lists were never cleared)
        am3.activity.add(record(24, 3, 7, 1, 6));
        // Only the newly added day may be delivered, not the two days already synced.
        control.syncActivityData();
        assertEquals(1, new JSONObject(await("msgActivityData_AM3")).getJSONArray("activity").length());
        am3.sleep.add(record(24, 3, 6, 1, 3));
        control.syncSleepData();
        assertEquals(1, new JSONObject(await("msgSleepData_AM3")).getJSONArray("sleep").length());
        // The pause gives any duplicate delivery time to arrive before the log is checked.
        Thread.sleep(300);
        assertFalse(heard.toString(), heard.stream().anyMatch(h -> h.startsWith("msgActivityData") || h.startsWith("msgSleepData")));
    }

    /** yy M d, then n entries of the given size, entry i filled with i (hour, minute, ...). */
    static byte[] record(int yy, int month, int day, int n, int size) {
        // Bytes 0-2 hold the date, and (i - 3) / size gives the index of the entry each later byte
        // belongs to.
        byte[] r = new byte[3 + n * size];
        r[0] = (byte) yy;
        r[1] = (byte) month;
        r[2] = (byte) day;
        for (int i = 3; i < r.length; i++) r[i] = (byte) ((i - 3) / size);
        return r;
    }

    @Test
    public void alarmsAndActivityReminder() throws Exception {
        pass();
        // Arguments are id, hour, minute, repeat, the seven weekday flags and open; the flags come
        // back as the string "1111100".
        control.setAlarmClock(1, 7, 30, true, new int[] {1, 1, 1, 1, 1, 0, 0}, true);
        assertEquals("true", await("msgSetAlarmClock_AM3"));
        control.getAlarmClockNum();
        assertEquals("[1]", await("msgAlarmId_AM3"));
        control.checkAlarmClock(1);
        assertEquals("{\"alarmInfo\":[{\"id\":\"1\",\"hour\":\"7\",\"min\":\"30\",\"isRepeat\":\"true\",\"week\":\"1111100\",\"isOpen\":\"true\"}]}",
                await("msgAlarmInfo_AM3"));
        // After the delete, the alarm list at 594 is empty.
        control.deleteAlarmClock(1);
        assertEquals("true", await("msgDeleteAlarmClock_AM3"));
        control.getAlarmClockNum();
        assertEquals("[]", await("msgAlarmId_AM3"));
        control.setAlarmClock(2, 6, 0, true, new int[] {0, 0, 0, 0, 0, 1, 1}, true); // an even id keeps its flags
        assertEquals("true", await("msgSetAlarmClock_AM3"));
        control.checkAlarmClock(2);
        assertEquals("{\"alarmInfo\":[{\"id\":\"2\",\"hour\":\"6\",\"min\":\"0\",\"isRepeat\":\"true\",\"week\":\"0000011\",\"isOpen\":\"true\"}]}",
                await("msgAlarmInfo_AM3"));

        // The reminder reads back as hour 1, minute 30, open, and is reported under the key
        // "alarmInfo".
        control.setActivityRemind(1, 30, true);
        assertEquals("true", await("msgSetRemind_AM3"));
        control.getActivityRemind();
        assertEquals("{\"alarmInfo\":[{\"hour\":\"1\",\"min\":\"30\",\"isOpen\":\"true\"}]}", await("msgRemindInfo_AM3"));
    }

    @Test
    public void firmwareUpgradeThenDisconnect() throws Exception {
        // The stub receives these four bytes with only the first two replaced, by 0x12 and 0x34.
        List<Byte> info = Arrays.asList((byte) 0, (byte) 0, (byte) 0, (byte) 3);
        List<byte[]> image = new ArrayList<>();
        List<byte[]> entries = new ArrayList<>();
        // Each of the three 20-byte blocks is filled with i + 1 and paired with a two-byte entry;
        // each packet sent is 22 bytes, the entry's two bytes followed by the block.
        for (int i = 0; i < 3; i++) {
            byte[] p = new byte[20];
            Arrays.fill(p, (byte) (i + 1));
            image.add(p);
            entries.add(new byte[] {(byte) (0x50 + i), (byte) (0x60 + i)});
        }
        FirmWare firmware = new FirmWare();
        firmware.setEntries(entries);
        control.setInformation(info);
        control.setData(firmware, image);
        // pass() is never called in this test, so the upload runs without authorization.
        control.queryInformation(); // not gated
        SdkRig.waitFor(() -> am3.packets.size() == 3);
        assertArrayEquals(new byte[] {0x12, 0x34, 0, 3}, am3.information);
        assertEquals(3, am3.packets.size());
        for (int i = 0; i < 3; i++) {
            byte[] expected = new byte[22];
            Arrays.fill(expected, (byte) (i + 1));
            expected[0] = (byte) (0x50 + i);
            expected[1] = (byte) (0x60 + i);
            assertArrayEquals(expected, am3.packets.get(i));
        }
        // These two calls make the stub reset and go to sleep, which the wait below detects.
        control.upDateReturn();
        control.stopUpdate();
        SdkRig.waitFor(() -> am3.asleep);
        assertTrue(am3.reset && am3.asleep);

        // The disconnect is the second event, after which the manager no longer holds the device.
        control.disconnect();
        SdkRig.waitFor(() -> events.size() == 2);
        assertEquals("disconnect 8CDE52000003 AM3", events.get(1));
        assertNull(manager.getAmDevice("8CDE52000003"));
    }
}
