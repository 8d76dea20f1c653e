/*
 * Runs the AM3S jobs of AM3SControl end to end against an Am3sStub. Each test starts a cloud
 * server stub and an SDK rig, lets DeviceManager scan and connect the device, then fetches the
 * control by its id. A dynamic-proxy observer records every callback as "name argument" in heard,
 * and next takes those entries out one at a time. The licence check always ends with status 5, so
 * the tests that need gated commands call unlock first to do what a pass would. Assertions read
 * three places: the observer entries, the state and frames the stub recorded, and the requests the
 * server stub received.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivaza.android.sdk.am.observer_comm.Interface_Observer_CommMsg_AM;
import com.brivaza.android.sdk.ble.manager.FirmWare;
import com.brivaza.android.sdk.config.ApiConstants;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.device.SdkRig;
import com.brivaza.android.sdk.stub.RealSleepShadow;
import com.brivaza.android.sdk.stub.ble.Am3sStub;
import com.brivaza.android.sdk.stub.cloud.CloudServerStub;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The AM3S jobs of AM3SControl, on a stand-in AM3S that DeviceManager connected and identified. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepShadow.class)
public class Am3sJobsTest {
    static final String MAC = "8C:DE:52:00:00:03";
    /**
     * The MAC with its colons removed. DeviceManager reports connections under this form and also
     * looks the control up by it.
     */
    static final String ID = "8CDE52000003";
    /**
     * Connect and disconnect messages in arrival order. A CopyOnWriteArrayList lets the test
     * thread iterate while callbacks append from other threads.
     */
    final List<String> links = new CopyOnWriteArrayList<>();
    /**
     * Observer calls that next has not yet taken. Asserting "[]" proves that no unexpected
     * callback arrived.
     */
    final List<String> heard = new CopyOnWriteArrayList<>();
    CloudServerStub server;
    DeviceManager manager;
    Am3sStub am3s;
    AM3SControl control;
    /**
     * The argument of the msgUserStatus_AM3s that ended connect. It is taken in setUp so that
     * heard starts each test empty.
     */
    String status;

    @Before
    public void connect() throws Exception {
        server = new CloudServerStub();
        // This is set before any SDK object is created, so every upload made later is recorded in
        // server.requests.
        ApiConstants.defaultHost = server.host();
        manager = SdkRig.start("user");
        manager.initAmStateCallback(new Interface_Observer_CommMsg_AM() {
            public void msgDeviceConnect_Am(String mac, String type) { links.add("connect " + mac + " " + type); }
            public void msgDeviceDisconnect_Am(String mac, String type) { links.add("disconnect " + mac + " " + type); }
        });
        am3s = new Am3sStub(MAC);
        am3s.appear();
        manager.scanDevice();
        // Waits until DeviceManager has reported the link. The assertion after it requires exactly
        // one connect, of type AM3S.
        SdkRig.waitFor(() -> !links.isEmpty());
        assertEquals("[connect " + ID + " AM3S]", links.toString());
        control = (AM3SControl) manager.getAmDevice(ID);
        // Every observer method, whatever its name, lands in this one handler. It records the
        // method name and its first argument.
        control.addObserver((BrivazaAM3SObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {BrivazaAM3SObserver.class}, (p, m, a) -> {
                    // int[] arguments are printed with Arrays.toString, so a list of alarm ids
                    // reads "[1]".
                    heard.add(m.getName() + " " + (a[0] instanceof int[] ? Arrays.toString((int[]) a[0]) : a[0]));
                    return null;
                }));
        // Starts the licence check, which reports its answer through msgUserStatus_AM3s.
        control.connect(RuntimeEnvironment.getApplication(), "user", "id", "secret");
        status = next("msgUserStatus_AM3s");
    }

    @After
    public void stop() {
        SdkRig.stop(manager);
        am3s.shutdown();
        server.stop();
    }

    /** Behind the licence check: what a pass sets, and the step it runs (the clock). */
    private void unlock() {
        // isReady is set directly instead of through a licence pass.
        control.isReady = true;
        // syncTime is what the pass would run next. Without it am3s.clock would stay null, and
        // clockUserIdAndProfile would wait forever.
        control.syncTime();
    }

    /** Waits for the observer's next call of that name, takes it and returns its argument. */
    private String next(String name) throws InterruptedException {
        // The trailing space after the name keeps one callback name from matching another name
        // that begins with it.
        SdkRig.waitFor(() -> heard.stream().anyMatch(e -> e.startsWith(name + " ")));
        // Takes the oldest matching entry. Removing it while looping is allowed because a
        // CopyOnWriteArrayList iterator works on a snapshot. For example, "msgHour_AM3s 0" yields
        // "0".
        for (String e : heard) {
            if (e.startsWith(name + " ")) {
                heard.remove(e);
                return e.substring(name.length() + 1);
            }
        }
        // This line is reached only if no matching entry is present after the wait.
        return null;
    }

    private void awaitUpload(String path, String text) throws InterruptedException {
        // Waits for a request to that path whose body contains the text.
        SdkRig.waitFor(() -> server.requests.stream().anyMatch(r -> r.path.equals(path) && r.body.contains(text)));
        // Repeats the check so that, if the wait ended without a match, the failure message names
        // the path and the text.
        assertTrue(path + " " + text, server.requests.stream().anyMatch(r -> r.path.equals(path) && r.body.contains(text)));
    }

    private int lastCommand() {
        // Returns the command byte of the last frame the device received, read as unsigned through
        // & 0xFF. It returns -1 when nothing has been received.
        return am3s.received.isEmpty() ? -1 : am3s.received.get(am3s.received.size() - 1)[0] & 0xFF;
    }

    @Test
    public void aRefusedLicenceCheckIsHeardAndLeavesTheDeviceLocked() throws Exception {
        // With isReady unset, the three calls before queryhour send nothing. That is why exactly
        // one frame, 0x01, arrives, and why heard holds nothing but the hour answer.
        assertEquals("5", status);
        control.queryAMState();
        control.syncActivityData();
        control.setHour(1);
        control.queryhour(); // not gated: the first command that reaches the device
        SdkRig.waitFor(() -> !am3s.received.isEmpty());
        assertEquals(1, am3s.received.size());
        assertEquals(0x01, lastCommand());
        assertEquals("0", next("msgHour_AM3s"));
        assertEquals("[]", heard.toString());
    }

    @Test
    public void clockUserIdAndProfile() throws Exception {
        unlock();
        // unlock has sent the clock. Its bytes are the year after 2000, a 1-based month, the day,
        // hour, minute, second and weekday.
        SdkRig.waitFor(() -> am3s.clock != null);
        byte[] c = am3s.clock;
        // Calendar months start at 0, hence c[1] - 1. The result must lie within a minute of now,
        // and the weekday byte must use Calendar.DAY_OF_WEEK numbering.
        Calendar set = new GregorianCalendar(2000 + c[0], c[1] - 1, c[2], c[3], c[4], c[5]);
        assertTrue(Math.abs(set.getTimeInMillis() - System.currentTimeMillis()) < 60000);
        assertEquals(set.get(Calendar.DAY_OF_WEEK), c[6]);

        control.queryUserID();
        // 1234 is the user id the device holds before setUser.
        assertEquals("1234", next("msgUserId_AM3s"));
        control.sendRandom();
        assertEquals("true", next("msgRandom_AM3s"));
        int typed = 0;
        // Folds the shown digits into one decimal number. For example, digits 4, 0, 7 give 407,
        // which setUser passes on together with the new id 5678.
        for (byte d : am3s.shown) typed = typed * 10 + d; // what the user reads off the screen
        control.setUser(typed, 5678);
        assertEquals("true", next("msgSetUserId_AM3s"));
        control.queryUserID();
        assertEquals("5678", next("msgUserId_AM3s"));

        control.setUserInfo(30, 175, 70.5f, 1, 0, 10000, 2);
        assertEquals("true", next("msgSetUserInfo_AM3s"));
        assertEquals(1787, am3s.bmr); // (13.397*70.5 + 4.799*175 - 5.677*30 + 88.362) * 1.05
        control.checkUserInfo();
        // checkUserInfo reads the profile back from the device and reports it as JSON strings,
        // with the weight kept as 70.5.
        assertEquals("{\"userInfo\":[{\"age\":\"30\",\"height\":\"175\",\"gender\":\"1\",\"weight\":\"70.5\",\"unit\":\"0\",\"target\":\"10000\"}]}",
                next("msgUserinfo_AM3s"));

        control.reset(5678); // the device resets only for its own user id
        assertEquals("true", next("msgReset_AM3s"));
        // The device's user id drops to 0 after the reset.
        assertEquals(0, am3s.userId);
    }

    @Test
    public void stateModesAlarmsAndReminder() throws Exception {
        unlock();
        control.queryAMState();
        assertEquals("{\"stateInfo\":[{\"state\":\"1\",\"battery\":\"80\"}]}", next("msgStateInfo_AM3s"));
        control.setFlyMode();
        assertEquals("true", next("msgMode_AM3s"));
        // setFlyMode leaves flightMode at 2 on the device.
        assertEquals(2, am3s.flightMode);
        // 70000 is above 65535, so the step count in the callback shows it is not cut to 16 bits.
        am3s.steps = 70000;
        am3s.calories = 250;
        control.syncRealData(); // no profile set: no BMR to add
        // totalCalories equals calorie, 250, because no profile has been set.
        assertEquals("{\"realData\":[{\"steps\":\"70000\",\"calorie\":\"250\",\"totalCalories\":\"250\"}]}", next("msgRealData_AM3s"));
        control.setHour(1);
        assertEquals("true", next("msgSetHour_AM3s"));
        assertEquals(1, am3s.hourMode);
        control.queryhour();
        assertEquals("1", next("msgHour_AM3s"));
        // The device is changed behind the control's back, so the second answer shows that
        // queryhour reads the device rather than a kept value.
        am3s.hourMode = 0;
        control.queryhour();
        assertEquals("0", next("msgHour_AM3s"));

        // The week array comes back as the digit string "1111100", in the same order.
        control.setAlarmClock(1, 7, 30, true, new int[] {1, 1, 1, 1, 1, 0, 0}, true);
        assertEquals("true", next("msgSetAlarmClock_AM3s"));
        control.getAlarmClockNum();
        // getAlarmClockNum reports an int[] of alarm ids.
        assertEquals("[1]", next("msgAlarmId_AM3s"));
        control.checkAlarmClock(1);
        assertEquals("{\"alarmInfo\":[{\"id\":\"1\",\"hour\":\"7\",\"min\":\"30\",\"isRepeat\":\"true\",\"week\":\"1111100\",\"isOpen\":\"true\"}]}",
                next("msgAlarmInfo_AM3s"));
        control.deleteAlarmClock(1);
        assertEquals("true", next("msgDeleteAlarmClock_AM3s"));
        // deleteAlarmClock removes the alarm from the device's list, not only from the report.
        assertTrue(am3s.alarms.isEmpty());
        control.setAlarmClock(2, 6, 0, true, new int[] {0, 0, 0, 0, 0, 1, 1}, true); // an even id keeps its flags
        assertEquals("true", next("msgSetAlarmClock_AM3s"));
        control.checkAlarmClock(2);
        assertEquals("{\"alarmInfo\":[{\"id\":\"2\",\"hour\":\"6\",\"min\":\"0\",\"isRepeat\":\"true\",\"week\":\"0000011\",\"isOpen\":\"true\"}]}",
                next("msgAlarmInfo_AM3s"));

        control.setActivityRemind(1, 30, true);
        assertEquals("true", next("msgSetRemind_AM3s"));
        control.getActivityRemind();
        // The reminder answer comes under the key "alarmInfo" too, with the interval given as hour
        // and min.
        assertEquals("{\"alarmInfo\":[{\"hour\":\"1\",\"min\":\"30\",\"isOpen\":\"true\"}]}", next("msgRemindInfo_AM3s"));
    }

    @Test
    public void recordsAreDeliveredKeptAndUploadedOnce() throws Exception {
        unlock();
        // 24-3-5 8:00 1200 steps 45 kcal, 8:05 300 steps 12 kcal (two packets); 24-3-6 9:10 70000 steps 300 kcal
        am3s.activity.add(new byte[] {24, 3, 5, 8, 0, 0, 0, 4, (byte) 0xB0, 0, 45, 8, 5, 0, 0, 1, 44, 0, 12});
        am3s.activity.add(new byte[] {24, 3, 6, 9, 10, 0, 1, 0x11, 0x70, 1, 44});
        control.syncActivityData();
        assertEquals(new HashSet<>(Arrays.asList(
                "{\"activity\":[{\"time\":\"2024-3-5 8:0\",\"steps\":\"1200\",\"calorie\":\"45\"},{\"time\":\"2024-3-5 8:5\",\"steps\":\"300\",\"calorie\":\"12\"}]}",
                "{\"activity\":[{\"time\":\"2024-3-6 9:10\",\"steps\":\"70000\",\"calorie\":\"300\"}]}")),
                new HashSet<>(Arrays.asList(next("msgActivityData_AM3s"), next("msgActivityData_AM3s"))));
        // The upload is matched on its "date" field, while the callback JSON names the same value
        // "time". Waiting for the later record shows the second block went up.
        awaitUpload("/data/am/activity", "\"date\":\"2024-3-6 9:10\"");

        // one night in two packets: levels 2, 3, 3, 2, 1
        am3s.sleep.add(new byte[] {24, 3, 5, 23, 0, 2, 23, 30, 3, 0, 0, 3, 0, 30, 2, 1, 0, 1});
        control.syncSleepData();
        assertEquals("{\"sleep\":[{\"time\":\"2024-3-5 23:0\",\"level\":\"2\"},{\"time\":\"2024-3-5 23:30\",\"level\":\"3\"},"
                + "{\"time\":\"2024-3-5 0:0\",\"level\":\"3\"},{\"time\":\"2024-3-5 0:30\",\"level\":\"2\"},{\"time\":\"2024-3-5 1:0\",\"level\":\"1\"}]}",
                next("msgSleepData_AM3s"));
        // Waiting on the second record's time shows the night was uploaded.
        awaitUpload("/data/am/sleep", "\"date\":\"2024-3-5 23:30\"");

        // the next sync delivers only what is new
        am3s.activity.add(new byte[] {24, 3, 7, 6, 0, 0, 0, 0, 100, 0, 5});
        control.syncActivityData();
        assertEquals("{\"activity\":[{\"time\":\"2024-3-7 6:0\",\"steps\":\"100\",\"calorie\":\"5\"}]}", next("msgActivityData_AM3s"));
        awaitUpload("/data/am/activity", "\"date\":\"2024-3-7 6:0\"");
        am3s.sleep.add(new byte[] {24, 3, 6, 22, 0, 1});
        control.syncSleepData();
        assertEquals("{\"sleep\":[{\"time\":\"2024-3-6 22:0\",\"level\":\"1\"}]}", next("msgSleepData_AM3s"));
        awaitUpload("/data/am/sleep", "\"date\":\"2024-3-6 22:0\"");
        // Neither sync repeated an earlier record. Every callback has been taken, and none is left
        // over.
        assertEquals("[]", heard.toString());

        // a night (200 min, 85.0 %, delayed) and a workout (24-3-5 7:09, 30 min, 4321 steps, 3.25 km, 150 kcal)
        am3s.stage.add(new byte[] {2, 24, 3, 5, 23, 0, 0, (byte) 200, 3, 0x52, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        am3s.stage.add(new byte[] {1, 24, 3, 5, 7, 9, 0, 30, 0, 0, 0x10, (byte) 0xE1, 3, 25, 0, (byte) 150, 0, 0, 0, 0, 0});
        control.syncStageReportData();
        assertEquals("{\"stageWorkOutData\":[{\"id\":\"1\",\"overTime\":\"2024-3-5 7:9\",\"useTime\":\"30\",\"steps\":\"4321\",\"distance\":\"3.25\",\"calorie\":\"150\"}],"
                + "\"stageSleepData\":[{\"id\":\"2\",\"overTime\":\"2024-3-5 23:0\",\"useTime\":\"200\",\"sleepEfficiency\":\"85.0\",\"isDelayFifty\":\"1\"}]}",
                next("msgStageReportData_AM3s"));
        // Only the workout is matched in the activity summary upload, by its step count.
        awaitUpload("/data/am/activitysummary", "\"steps\":4321");

        control.syncStageReportData(); // nothing new on the device
        // With nothing new, both keys still appear, each as an empty array.
        assertEquals("{\"stageWorkOutData\":[],\"stageSleepData\":[]}", next("msgStageReportData_AM3s"));
    }

    @Test
    public void firmwareUpgradeThenDisconnect() throws Exception {
        // The first two bytes of upgradeInfo come back as the first two bytes of the information
        // frame the device receives.
        am3s.upgradeInfo[0] = 0x11;
        am3s.upgradeInfo[1] = 0x22;
        byte[] p0 = new byte[20], p1 = new byte[20];
        Arrays.fill(p0, (byte) 0x30);
        Arrays.fill(p1, (byte) 0x31);
        FirmWare firmware = new FirmWare();
        firmware.setEntries(Arrays.asList(new byte[] {1, 2}, new byte[] {3, 4}));
        control.setInformation(Arrays.asList((byte) 0, (byte) 0, (byte) 0, (byte) 2));
        // Each firmware entry is put in front of the matching 20-byte payload, in order, as the
        // two packet assertions show.
        control.setData(firmware, Arrays.asList(p0, p1));
        control.queryInformation();
        SdkRig.waitFor(() -> am3s.packets.size() == 2);
        assertArrayEquals(new byte[] {0x11, 0x22, 0, 2}, am3s.information);
        assertArrayEquals(concat(new byte[] {1, 2}, p0), am3s.packets.get(0));
        assertArrayEquals(concat(new byte[] {3, 4}, p1), am3s.packets.get(1));
        control.upDateReturn();
        control.stopUpdate();
        // upDateReturn followed by stopUpdate leaves the device both reset and asleep.
        SdkRig.waitFor(() -> am3s.asleep);
        assertTrue(am3s.reset && am3s.asleep);

        control.disconnect();
        SdkRig.waitFor(() -> links.size() == 2);
        assertEquals("disconnect " + ID + " AM3S", links.get(1));
        // After the disconnect callback, DeviceManager no longer returns a control for the id.
        assertNull(manager.getAmDevice(ID));
    }

    /**
     * Copies a and then appends b, giving a new array of a.length + b.length bytes.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
