/*
 * Exercises a BP3 attached over USB, end to end under Robolectric. Setup resets the USB state on
 * the BPDeviceManager singleton, starts the SDK through SdkRig, starts the USB poll, plugs in a
 * Bp3DeviceStub and waits until the poll has built a USBControlForBP and finished connecting it.
 * Each test drives that control and reads two shared lists: connects, filled by the BP state
 * callback, and events, filled by the observer attached to the control's subject. Teardown unplugs
 * the device, cancels the poll task and stops the driver's reader before stopping the SDK, so the
 * next setup begins from an unconnected manager.
 */
package com.brivaza.android.sdk.bp.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.brivaza.android.sdk.bp.bluetooth.manager.BPDeviceManager;
import com.brivaza.android.sdk.bp.observer_bp3.Interface_Observer_BP3;
import com.brivaza.android.sdk.bp.observer_comm.Interface_Observer_CommMsg_BP;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.device.SdkRig;
import com.brivaza.android.sdk.stub.RealSleepShadow;
import com.brivaza.android.sdk.stub.bp.Bp3DeviceStub;
import com.ftdi.j2xx.FT_Device;

import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** A BP3 on USB (a stand-in behind the FTDI driver): plugged in, connected, and its jobs on USBControlForBP. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepShadow.class)
public class Bp3UsbTest {
    /**
     * CopyOnWriteArrayList because the SDK's worker threads append to these lists while the test
     * thread reads and asserts on them.
     */
    final List<String> connects = new CopyOnWriteArrayList<>();
    final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * A singleton whose fields carry over from one test to the next, which is why plugIn clears
     * its USB state first.
     */
    final BPDeviceManager bpManager = BPDeviceManager.getInstance();
    DeviceManager manager;
    Bp3DeviceStub bp3;
    USBControlForBP control;

    @Before
    public void plugIn() throws Exception {
        // Clears the connected flag and control that an earlier test left on the singleton, so the
        // wait below is met only by this test's connection.
        bpManager.usbConnected = false;
        bpManager.usbControl = null;
        manager = SdkRig.start("bp-user");
        manager.initBpStateCallback(new Interface_Observer_CommMsg_BP() {
            public void msgDeviceConnect_Bp(String id, String type) { connects.add("connect " + id + " " + type); }
            public void msgDeviceDisconnect_Bp(String id, String type) { connects.add("disconnect " + id + " " + type); }
        });
        // Starts the periodic USB check that finds the plugged-in device and connects it; its task
        // is cancelled in unplug.
        bpManager.usbConnectTimer();
        bp3 = new Bp3DeviceStub();
        bp3.plugIn();
        // Waits until the connect has finished, not merely until a control exists, so the identity
        // fields read by the first test are already filled.
        SdkRig.waitFor(() -> bpManager.getUsbControlForBP() != null && !bpManager.connecting);
        control = bpManager.getUsbControlForBP();
        // Attached after the connect, so events holds only what each test itself causes.
        control.controlSubject.attach(new Interface_Observer_BP3() {
            public void msgUserStatus(int status) { events.add("status " + status); }
            public void msgInden() { events.add("inden"); }
            public void msgBattery(int power) { events.add("battery " + power); }
            public void msgError(int error) { events.add("error " + error); }
            public void msgAngle(int angle) { events.add("angle " + angle); }
            public void msgZeroIng() { events.add("zeroing"); }
            public void msgZeroOver() { events.add("zero over"); }
            public void msgPressure(int pressure) { events.add("pressure " + pressure); }
            public void msgMeasure(int pressure, int[] values, boolean beat) { events.add("measure " + pressure + " " + Arrays.toString(values) + " " + beat); }
            public void msgResult(int[] result) { events.add("result " + Arrays.toString(result)); }
            public void msgPowerOff(BluetoothDevice device) { events.add("power off"); }
            public void msgRestart() { events.add("restart"); }
            public void msgStart() { events.add("start"); }
        });
    }

    @After
    public void unplug() {
        bp3.unplug();
        // what this test started: the USB poll and the driver's reader
        ((TimerTask) ReflectionHelpers.getField(bpManager, "usbCheckTask")).cancel();
        // uartInterface is static and outlives this test, so its reader loop must be stopped here.
        BPDeviceManager.uartInterface.reading = false;
        SdkRig.stop(manager);
    }

    @Test
    public void aPluggedInBp3IsConnectedIdentifiedAndReported() {
        assertEquals(Arrays.asList("connect 000001 BP3M"), connects);
        assertNotNull(control);
        assertEquals("BP5", control.accessoryname_str.trim());
        assertEquals("BP3M 0001", control.modeNumber_str);
        assertEquals("1.2.3", control.fwVer_str);
        assertEquals("3.0.1", control.hwVer_str);
    }

    @Test
    public void aBp3BehindAnotherFtdiIdIsConnectedOnceItAnswers() throws Exception {
        // Unplugs and waits for the disconnect, then clears connects so that only the reconnect is
        // checked.
        bp3.unplug();
        SdkRig.waitFor(() -> !bpManager.usbConnected);
        connects.clear();
        bp3 = new Bp3DeviceStub(24577); // FTDI's own id, listed beside the BP3's
        bp3.plugIn();
        FT_Device.line = null;          // nothing answers the first connect
        // Waits for the first attempt to begin and then to end; because line is null, that attempt
        // gets no answer and reports no connect.
        SdkRig.waitFor(() -> bpManager.connecting);
        SdkRig.waitFor(() -> !bpManager.connecting);
        FT_Device.line = bp3;           // still attached, and answering from the next connect on
        // A later poll retries the device that is still attached, and this time it answers, so
        // exactly one connect is reported.
        SdkRig.waitFor(() -> !connects.isEmpty() && !bpManager.connecting);
        assertEquals(Arrays.asList("connect 000001 BP3M"), connects);
    }

    @Test
    public void aDriverWithNothingOpenedOnlyLogsItsConfigurationAndWaitsForWholeFrames() {
        // A driver with no device opened: configure only logs its settings, and configured stays
        // false.
        USBDriver driver = new USBDriver(RuntimeEnvironment.getApplication());
        driver.configure(57600, (byte) 8, (byte) 1, (byte) 0, (byte) 0);
        assertFalse(driver.configured);
        // a battery reply A0 05 00 02 A1 20 37 sum, its last byte in a later read
        byte[] frame = {(byte) 0xA0, 5, 0, 2, (byte) 0xA1, 0x20, 0x37, (byte) (2 + 0xA1 + 0x20 + 0x37)};
        // Feeds one byte at a time: readLength stays 0 through the seventh byte and becomes 8 only
        // when the eighth arrives, so parseFrames takes whole frames only.
        for (int i = 0; i < frame.length; i++) {
            driver.rxQueue.offer(frame[i]);
            driver.parseFrames();
            assertEquals(i < frame.length - 1 ? 0 : frame.length, driver.readLength);
        }
        assertArrayEquals(frame, driver.readBuffer);
        // no device answers the offline data request
        USBControlForBP bare = new USBControlForBP(null);
        bare.setUartInterface(driver);
        bare.setCommUSBForBP();
        assertNull(bare.getOffLineData());
    }

    @Test
    public void aConsentRequestWhoseTextCannotBeFetchedEndsIn8() {
        // what authorize starts on 33, run here: the consent text fetch fails
        new AuthDialogThread(control, RuntimeEnvironment.getApplication(), "key", "app").run();
        assertEquals(Arrays.asList("status 8"), events);
    }

    @Test
    public void startRunsTheLicenceCheckWhichRefuses() throws Exception {
        // start returns true at once; the refusal arrives later as status 5, and the device is
        // never told to start.
        assertTrue(control.start(RuntimeEnvironment.getApplication(), "key", "app"));
        SdkRig.waitFor(() -> events.contains("status 5"));
        assertEquals(Arrays.asList("status 5"), events);
        assertFalse(bp3.started);
    }

    @Test
    public void aMeasurementWithTheAngleConfirmedReachesTheObserver() throws Exception {
        // behind the licence check: the step a pass runs
        assertTrue(control.startMeasure());
        // The measurement pauses at the angle report until angleIsOk is called.
        SdkRig.waitFor(() -> events.contains("angle 10"));
        control.angleIsOk();
        // The result is the last event, so once it appears the list is complete.
        SdkRig.waitFor(() -> events.stream().anyMatch(e -> e.startsWith("result")));
        assertEquals(Arrays.asList("start", "zeroing", "zero over", "angle 10", "pressure 100",
                "measure 100 [30, 40, 50, 0, 0, 0, 0, 0] false", "measure 100 [60, 70, 80, 0, 0, 0, 0, 0] true",
                "result [40, 80, 72, 0]"), events);
    }

    @Test
    public void interruptMeasureStopsTheMeasurement() throws Exception {
        assertTrue(control.startMeasure());
        SdkRig.waitFor(() -> events.contains("angle 10"));
        // Interrupts while the measurement is held at the angle step, and checks that the device
        // received the interrupt.
        assertTrue(control.InterruptMeasure());
        assertTrue(bp3.interrupted);
    }

    @Test
    public void doSomethingAfterAnAcknowledgedCommandWaitsForTheDevicesNextFrame() throws Exception {
        assertTrue(control.OfflineMeasureSetting(true)); // the device acks it
        // doSomething blocks until the device's next frame, so it runs on its own thread. The
        // sleep lets it start reading before the push, and the join is bounded at 2 s so a hang
        // fails the test instead of blocking it.
        Thread poll = new Thread(control::doSomething);
        poll.start();
        Thread.sleep(100);
        bp3.push(0x30); // zeroing
        poll.join(2000);
        assertEquals(Arrays.asList("zeroing"), events);
    }

    @Test
    public void getBatteryLevelReportsTheLevel() {
        // The level is set before the request, and the reply is already in events when
        // getBatteryLevel returns, so no wait is needed.
        bp3.battery = 55;
        assertTrue(control.getBatteryLevel());
        assertEquals(Arrays.asList("battery 55"), events);
    }

    @Test
    public void functionInfoAndOfflineMeasureSettingReadAndSetTheOfflineFunction() {
        // FunctionInfo reads the offline flag into offLinedata: false at first, and true once
        // OfflineMeasureSetting(true) is acknowledged.
        assertTrue(control.FunctionInfo(1));
        assertFalse(control.offLinedata);
        assertTrue(control.OfflineMeasureSetting(true));
        assertTrue(control.FunctionInfo(1));
        assertTrue(control.offLinedata);
    }

    @Test
    public void getOffLineDataNumCountsTheRecords() {
        // Two 8-byte records are stored on the device, and the count request returns 2.
        bp3.records.add(new byte[] {24, 3, 15, 8, 30, 40, 80, 70});
        bp3.records.add(new byte[] {24, 3, 16, 9, 0, 45, 85, 66});
        assertEquals(2, control.getOffLineDataNum());
    }

    @Test
    public void getOffLineDataReturnsTheRecords() {
        bp3.records.add(new byte[] {24, 3, 15, 8, 30, 40, 80, 70});
        // This record differs from the first in the top bit of its first byte, and it alone comes
        // back with AHR 128.
        bp3.records.add(new byte[] {(byte) (0x80 | 24), 3, 16, 9, 0, 45, 85, 66});
        String json = control.getOffLineData();
        // The JSON is passed as the assertion message, so a failure shows it.
        assertTrue(json, json.startsWith("{\"bplinedata\":[{") && json.contains("\"sys\":120,\"dia\":80,\"pulse\":70,\"AHR\":0")
                && json.contains("\"sys\":130,\"dia\":85,\"pulse\":66,\"AHR\":128"));
    }
}
