/*
 * Exercises the two-cuff ABI flow from ABICommManager.startConnect to ABIControl and its observer,
 * using two cuff stubs over shadowed RFCOMM sockets and a cloud stub. Every connection and
 * observer callback is logged as a string in events, and each stub records the command codes it
 * receives, so tests assert on both lists. start() clears the static socket registry and
 * ABICommManager.abiControl before building the manager, and stop() clears abiControl again.
 * Measurements are started either through startMeasure, which the licence check refuses, or by
 * sending the start frame directly.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Message;

import com.brivaza.android.sdk.abi.observer.bluetooth.Interface_Observer_BluetoothAbi;
import com.brivaza.android.sdk.abi.observer_comm.Interface_Observer_CommMsg_ABI;
import com.brivaza.android.sdk.config.ApiConstants;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.device.SdkRig;
import com.brivaza.android.sdk.stub.RealSleepShadow;
import com.brivaza.android.sdk.stub.abi.AbiCuffStub;
import com.brivaza.android.sdk.stub.classic.RfcommSocketShadow;
import com.brivaza.android.sdk.stub.cloud.CloudServerStub;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ABI jobs: two stand-in cuffs found, connected as limbs, measured behind the licence check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealSleepShadow.class, RfcommSocketShadow.class})
public class AbiTest {
    // The slot given to each stub at 174-175 makes UPPER limb 0 and LOWER limb 1, which is the
    // number seen in "connect ... ABI 0/1" and in the type of every observer event.
    static final String UPPER = "8C:DE:52:00:00:11", LOWER = "8C:DE:52:00:00:12", USER = "abi-user";
    // Callbacks append while waitFor lambdas stream over the list, so a copy-on-write list keeps
    // those reads free of concurrent-modification failures.
    final List<String> events = new CopyOnWriteArrayList<>();
    // Records connects and disconnects as "connect|disconnect mac model slot"; it is registered
    // with comm in start() and passed to initABIStateCallback in the discovery test.
    final Interface_Observer_CommMsg_ABI connections = new Interface_Observer_CommMsg_ABI() {
        public void msgDeviceConnect_ABI(String mac, String model, int slot) { events.add("connect " + mac + " " + model + " " + slot); }
        public void msgDeviceDisconnect_ABI(String mac, String model, int slot) { events.add("disconnect " + mac + " " + model + " " + slot); }
    };
    ABICommManager comm;
    CloudServerStub server;
    AbiCuffStub upper, lower;

    @Before
    public void start() throws Exception {
        // Both fields are static, so leftover cuffs or a previous test's ABIControl would
        // otherwise leak into this test; with abiControl null the first connect builds a new
        // control.
        RfcommSocketShadow.devices.clear();
        ABICommManager.abiControl = null;
        server = new CloudServerStub();
        ApiConstants.defaultHost = server.host();
        comm = new ABICommManager(RuntimeEnvironment.getApplication(), USER);
        comm.msgSubject.addObserver(connections);
        // Upper reports 120, 80, 70 and lower 130, 80, 72: the result events carry the first value
        // minus the second (120 - 80 = 40, 130 - 80 = 50), while the uploads carry Systolic 120
        // and 130.
        upper = new AbiCuffStub(UPPER, 0, 120, 80, 70);
        lower = new AbiCuffStub(LOWER, 1, 130, 80, 72);
    }

    @After
    public void stop() {
        // Both cuffs are hung up even in tests that never connected them, and abiControl is
        // cleared so no control outlives the test.
        upper.hangUp();
        lower.hangUp();
        server.stop();
        ABICommManager.abiControl = null;
    }

    /** Connects the cuffs as a found device is connected, and attaches the app's observer. */
    ABIControl connect(AbiCuffStub... cuffs) {
        // startConnect finishes before returning, since the ABI device is expected to exist
        // immediately afterwards.
        for (AbiCuffStub cuff : cuffs) comm.startConnect(cuff.device);
        ABIControl abi = DeviceManager.getInstance().getABIDevice();
        assertNotNull(abi);
        // The observer is attached only after connecting, so the first events are the connect
        // lines, two when both limbs connect, which 238 skips with subList(2).
        abi.attach(new Interface_Observer_BluetoothAbi() {
            public void msgUserStatus(int status) { events.add("status " + status); }
            public void msgError(int type, int value) { events.add("error " + type + " " + value); }
            public void msgAngle(int type, int angle) { events.add("angle " + type + " " + angle); }
            public void msgZeroIng() { events.add("zeroing"); }
            public void msgZeroOver() { events.add("zero over"); }
            public void msgPressure(int type, int pressure) { events.add("pressure " + type + " " + pressure); }
            public void msgMeasure(int type, int pressure, int[] wave, boolean secondary) {
                events.add("measure " + type + " " + pressure + " " + Arrays.toString(wave) + " " + secondary);
            }
            public void msgResult(int type, int[] result) { events.add("result " + type + " " + Arrays.toString(result)); }
            public void msgInden() { events.add("inden"); }
            public void msgBattery(int type, int battery) { events.add("battery " + type + " " + battery); }
            public void msgPowerOff(int type) { events.add("power off " + type); }
        });
        return abi;
    }

    /** What a licence pass runs on a limb: the start command. */
    static void startBehindTheCheck(DeviceConnection limb) {
        // Sends the start frame on the limb's BloodPressureDevice without going through
        // ABIControl's licence check; afterwards the stub lists 0x31, the code the tests use as
        // proof that a measurement started.
        BloodPressureDevice.sendCommand(limb.getConnection(), (byte) 0, false, (byte) 75, (byte) 2, (byte) 9,
                (byte) 1, (byte) 11, (byte) 79);
    }

    @Test
    public void bothLimbsAreConnectedFromDiscovery() throws Exception {
        // Here the cuffs are found through discovery on an SdkRig manager instead of through
        // startConnect.
        DeviceManager manager = SdkRig.start(USER);
        try {
            manager.initABIStateCallback(connections);
            upper.found();
            lower.found();
            assertNotNull(manager.getABIDevice());
        } finally {
            SdkRig.stop(manager);
            Thread.sleep(4500); // the scan timers that each connect restarts run out, unheard
        }
        // These checks run after the finally block, so the scan timers have already run out while
        // the assertions are made.
        assertTrue(events.toString(), events.contains("connect " + UPPER + " ABI 0"));
        assertTrue(events.toString(), events.contains("connect " + LOWER + " ABI 1"));
        // first socket: key A fails, so the second socket is opened: key B passes, then the status
        assertEquals(Arrays.asList(0xFA, 0xFC, 0xFA, 0xFC, 0x21), upper.commands);
    }

    @Test
    public void startMeasureIsRefusedByTheLicenceCheck() throws Exception {
        ABIControl abi = connect(upper, lower);
        // With both limbs connected startMeasure returns 2; with only the upper limb, 267 shows it
        // returns 1.
        assertEquals(2, abi.startMeasure("client", "secret"));
        // The licence check refuses once per limb, so two "status 5" events are awaited.
        SdkRig.waitFor(() -> events.stream().filter("status 5"::equals).count() == 2);
        assertEquals(Arrays.asList("status 5", "status 5"), events.subList(2, events.size()));
        // A refusal must never reach the cuffs, so neither stub may have seen the start code 0x31.
        assertFalse(upper.commands.contains(0x31) || lower.commands.contains(0x31));
    }

    @Test
    public void bothLimbsAreMeasuredBehindTheCheckAndTheResultsKept() throws Exception {
        ABIControl abi = connect(upper, lower);
        // This call still triggers the refusals; the two direct start frames are what actually
        // start measuring.
        abi.startMeasure("client", "secret");
        startBehindTheCheck(abi.upperLimb);
        startBehindTheCheck(abi.lowerLimb);
        // One result per limb, so the wait ends when two result events have arrived.
        SdkRig.waitFor(() -> events.stream().filter(e -> e.startsWith("result")).count() == 2);
        // Only the lower limb's wave is flagged secondary; the "measure" values come from the
        // stubs' scripted frames.
        assertTrue(events.toString(), events.containsAll(Arrays.asList("zeroing", "zero over", "pressure 0 150",
                "angle 1 30", "measure 0 112 [10, 30, 50, 70, 90, 70, 50, 30] false",
                "measure 1 75 [30, 50, 70, 50, 30, 20, 10, 5] true",
                "result 0 [40, 80, 70, 0]", "result 1 [50, 80, 72, 0]")));
        // Besides the start code 0x31, the upper stub must have been sent 0x50 and 0x3F during the
        // measurement.
        assertTrue(upper.commands.containsAll(Arrays.asList(0x31, 0x50, 0x3F)));
        // The uploads carry the full systolic values, 120 and 130, not the 40 and 50 from the
        // result arrays.
        SdkRig.waitFor(() -> bodies().contains("\"Systolic\":120") && bodies().contains("\"Systolic\":130"));
        assertTrue(bodies(), bodies().contains("\"Systolic\":120") && bodies().contains("\"Systolic\":130"));
    }

    // Joins the path and body of every request the stub recorded, so one contains() call can
    // search the whole request log.
    String bodies() {
        StringBuilder b = new StringBuilder();
        for (CloudServerStub.Request r : server.requests) b.append(r.path).append(r.body);
        return b.toString();
    }

    @Test
    public void theUpperLimbAloneIsMeasuredAndMeasureFinishAsksItAgain() throws Exception {
        ABIControl abi = connect(upper);
        // With one limb, the general start reports 1, while the upper-limb start with slot 0
        // returns 0.
        assertEquals(1, abi.startMeasure("client", "secret"));
        assertEquals(0, abi.startMeasure_UpperLimb("client", "secret", 0));
        startBehindTheCheck(abi.upperLimb);
        SdkRig.waitFor(() -> events.contains("result 0 [40, 80, 70, 0]") && events.contains("status 5"));
        assertTrue(events.toString(), events.contains("zero over") && events.contains("status 5"));
        // Clearing the log means the assertion below sees only what measureFinish produces.
        events.clear();
        // measureFinish(0) makes the upper limb report its last result again, and that result is
        // the only event it adds.
        abi.measureFinish(0);
        SdkRig.waitFor(() -> events.contains("result 0 [40, 80, 70, 0]"));
        assertEquals(Arrays.asList("result 0 [40, 80, 70, 0]"), events);
    }

    @Test
    public void aRefusedChallengeOrATakenSlotLeavesTheCuffUnconnected() throws Exception {
        ABIControl abi = connect(upper);
        // A refusing cuff answers each challenge but never lets the exchange go further, so the
        // connection attempt fails.
        lower.refuses = true;
        comm.startConnect(lower.device);
        // Each of the two sockets receives only the first challenge, 0xFA, and never the second
        // step, 0xFC, seen at 231 on a cuff that accepts.
        assertEquals(Arrays.asList(0xFA, 0xFA), lower.commands);
        // a second cuff in the upper slot is let go: its link ends with no word of the upper limb
        AbiCuffStub second = new AbiCuffStub("8C:DE:52:00:00:13", 0, 110, 70, 60);
        // This cuff reports slot 0, which the upper limb already occupies, so it is not taken as a
        // limb.
        comm.startConnect(second.device);
        second.hangUp();
        Thread.sleep(4000); // the link's read gives up on a hung-up pipe within 3 s
        // getDeviceState encodes the limbs as 1 for upper only, 3 for both, 0 for lower only and
        // -1 for none (see 315, 320, 350, 354); here it stays 1.
        assertEquals(1, abi.getDeviceState());
        // The released cuff's hang-up must not be reported as the upper limb powering off.
        assertFalse(events.toString(), events.contains("power off 0"));
    }

    @Test
    public void aPlainBp5sWaveStartsAtItsFirstSample() throws Exception {
        // The device is built by hand on the upper stub's device, with no comm manager involved,
        // so onData can be fed raw frames.
        BloodPressureDevice bp5 = new BloodPressureDevice(USER, RuntimeEnvironment.getApplication(),
                new BluetoothLink(upper.device, upper.device.createRfcommSocketToServiceRecord(null)));
        // For both codes, measureValues must hold exactly the eight samples from index 8 on,
        // without the trailing zeros.
        for (int code : new int[] {0x3C, 0x3D}) {
            bp5.onData(new byte[] {(byte) 0xA0, 18, 1, 2, (byte) 0xA1, (byte) code, 6, 0,
                    10, 30, 50, 70, 90, 70, 50, 30, 0, 0, 0, 0, 0});
            assertEquals("[10, 30, 50, 70, 90, 70, 50, 30]", Arrays.toString(bp5.measureValues));
        }
    }

    @Test
    public void interruptSendsTheStopToEachLimb() throws Exception {
        ABIControl abi = connect(upper, lower);
        // No measurement has to be running: an interrupt sends the stop code 0x37 to every
        // connected limb.
        abi.interruptMeasure();
        SdkRig.waitFor(() -> upper.commands.contains(0x37) && lower.commands.contains(0x37));
        assertTrue(upper.commands.contains(0x37) && lower.commands.contains(0x37));
    }

    @Test
    public void connectionStateFollowsTheLimbs() throws Exception {
        ABIControl abi = connect(upper);
        // Upper only gives 1, and the no-argument deviceIsConnect stays false until both limbs are
        // connected.
        assertEquals(1, abi.getDeviceState());
        assertFalse(abi.deviceIsConnect());
        assertTrue(abi.deviceIsConnect(upper.device));
        assertFalse(abi.deviceIsConnect(lower.device));
        connect(lower);
        assertEquals(3, abi.getDeviceState());
        assertTrue(abi.deviceIsConnect());
        // a connected limb found again is left as it is
        int before = upper.commands.size();
        comm.startConnect(upper.device);
        assertEquals(before, upper.commands.size());
    }

    @Test
    public void deviceFunctionReadsTheStatusBits() throws Exception {
        upper.status = 0b1001; // ready, cuff loose
        // The stub's status bits are read through getDeviceFunction for limb 0.
        DeviceFunction df = connect(upper).getDeviceFunction(0);
        // With bits 0 and 3 set, offLinedata and isbacktoConnect are true and backtoConnect and
        // isoffLinedata false; the similarly named pairs are not interchangeable.
        assertTrue(df.offLinedata && df.isbacktoConnect);
        assertFalse(df.backtoConnect || df.isoffLinedata);
    }

    @Test
    public void batteryIsReadPerLimb() throws Exception {
        upper.battery = 64;
        ABIControl abi = connect(upper);
        // A limb that has never connected reports -1 instead of a battery level.
        assertEquals(64, abi.getBattery(0));
        assertEquals(-1, abi.getBattery(1));
    }

    @Test
    public void aLostLinkPowersTheLimbOff() throws Exception {
        ABIControl abi = connect(upper, lower);
        // With the upper link lost and the lower still connected, the state drops from 3 to 0.
        upper.hangUp();
        SdkRig.waitFor(() -> events.contains("power off 0"));
        assertTrue(events.toString(), events.contains("power off 0"));
        assertEquals(0, abi.getDeviceState());
        // the lower cuff closes its end: the read ends the stream, and the limb goes too
        shadowOf(abi.lowerLimb.getConnection().link.link.socket).getInputStreamFeeder().close();
        SdkRig.waitFor(() -> events.contains("power off 1"));
        // With no limb left, the state becomes -1.
        assertEquals(-1, abi.getDeviceState());
    }

    @Test
    public void errorTwelveInterruptsAndDisconnectsTheLimb() throws Exception {
        // Error 12 from the lower cuff must be reported as "error 1 12", must disconnect that limb
        // and must send the stop code 0x37 to the upper limb.
        lower.fault = 12;
        ABIControl abi = connect(upper, lower);
        startBehindTheCheck(abi.upperLimb);
        startBehindTheCheck(abi.lowerLimb);
        SdkRig.waitFor(() -> events.contains("error 1 12") && upper.commands.contains(0x37));
        assertTrue(events.toString(), events.contains("disconnect " + LOWER + " ABI 1"));
        assertTrue(upper.commands.contains(0x37));
        // Only the upper limb remains connected, so the state is 1.
        assertEquals(1, abi.getDeviceState());
    }

    @Test
    public void statusTwoStartsTheMeasurementAndTheConsentDialogReportsItsFailedFetch() throws Exception {
        ABIControl abi = connect(upper);
        BloodPressureDevice cuff = abi.upperLimb.getConnection();
        // Passing code 2 to the limb's handler does what a passed licence check does: status 2 is
        // reported and the cuff is sent 0x31.
        cuff.handler.sendMessage(status(2));
        SdkRig.waitFor(() -> events.contains("zeroing"));
        assertTrue(events.toString(), events.contains("status 2") && upper.commands.contains(0x31));
        // Code 33 reaches the observer as status 8.
        cuff.handler.sendMessage(status(33));
        SdkRig.waitFor(() -> events.contains("status 8"));
        assertTrue(events.toString(), events.contains("status 8"));
    }

    /** The message the licence check hands the limb's handler. */
    static Message status(int code) {
        // The handler gets the code in what, the Application in obj and the credentials in the
        // bundle under these exact keys.
        Message msg = new Message();
        msg.what = code;
        msg.obj = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        bundle.putString("clientID", "client");
        bundle.putString("clientSecret", "secret");
        bundle.putString("apiName", "OpenApiBP");
        msg.setData(bundle);
        return msg;
    }
}
