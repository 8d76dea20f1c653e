/*
 * Runs a BP7 through the DeviceManager from SdkRig, with Bp7DeviceStub playing the device over
 * classic Bluetooth. Setup starts the rig and registers a connect/disconnect callback. It then
 * lets the stub be found, waits until the manager holds a BPControl for the id, and attaches an
 * observer. Every callback is recorded as a string in events, in arrival order, which the tests
 * compare. Teardown hangs the stub up and waits for the control's reader thread to end before
 * stopping the rig, unless a test has already stopped it and set manager to null.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.brivaza.android.sdk.bp.bluetooth.manager.BPDeviceManager;
import com.brivaza.android.sdk.bp.observer_bp.Interface_Observer_BP;
import com.brivaza.android.sdk.bp.observer_comm.Interface_Observer_CommMsg_BP;
import com.brivaza.android.sdk.config.ApiConstants;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.device.SdkRig;
import com.brivaza.android.sdk.stub.RealSleepShadow;
import com.brivaza.android.sdk.stub.bp.Bp7DeviceStub;
import com.brivaza.android.sdk.stub.cloud.CloudServerStub;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A BP7 over classic Bluetooth (a stand-in): connect, the licence check, a measurement, link loss and stop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepShadow.class)
public class Bp7Test {
    static final String MAC = "8C:DE:52:00:00:07";
    static final String ID = "8CDE52000007";
    /**
     * A thread-safe list, since callbacks arrive on SDK threads while the test thread polls and
     * reads it.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    DeviceManager manager;
    Bp7DeviceStub bp7;
    BPControl control;

    @Before
    public void connect() throws Exception {
        // The map is static, so a device left from an earlier test would otherwise still be there
        // at setup.
        BPCommManager.mapBPDeviceConnected.clear();
        manager = SdkRig.start("bp-user");
        manager.initBpStateCallback(new Interface_Observer_CommMsg_BP() {
            public void msgDeviceConnect_Bp(String id, String type) { events.add("connect " + id + " " + type); }
            public void msgDeviceDisconnect_Bp(String id, String type) { events.add("disconnect " + id + " " + type); }
        });
        bp7 = new Bp7DeviceStub(MAC);
        bp7.attach();
        bp7.found();
        // Connection is asynchronous; the id is the MAC without colons.
        SdkRig.waitFor(() -> manager.getBpDevice(ID) != null);
        control = manager.getBpDevice(ID);
        control.controlSubject.attach(new Interface_Observer_BP() {
            public void msgInden() { events.add("inden"); }
            public void msgBattery(int battery) { events.add("battery " + battery); }
            public void msgUserStatus(int status) { events.add("status " + status); }
            public void msgError(int error) { events.add("error " + error); }
            public void msgAngle(int angle) { events.add("angle " + angle); }
            public void msgZeroIng() { events.add("zeroing"); }
            public void msgZeroOver() { events.add("zero over"); }
            public void msgPressure(int pressure) { events.add("pressure " + pressure); }
            public void msgMeasure(int pressure, int[] wave, boolean beat) { events.add("measure " + pressure + " " + Arrays.toString(wave) + " " + beat); }
            public void msgResult(int[] result) { events.add("result " + Arrays.toString(result)); }
            public void msgPowerOff() { events.add("power off"); }
        });
    }

    @After
    public void stop() throws Exception {
        // the link ends before the next test, so its reader cannot drop that test's device (same address)
        bp7.hangUp();
        // control is null only when setup failed before it was assigned.
        SdkRig.waitFor(() -> control == null || !control.commBlueTooth.thread.isAlive());
        if (manager != null) SdkRig.stop(manager);
    }

    @Test
    public void aBp7InRangeIsConnectedIdentifiedAndReported() {
        // The connect callback must be the first event, ahead of any observer message.
        assertEquals("connect " + ID + " BP7", events.get(0));
        assertTrue(bp7.identified);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> DeviceManager.MSG_CONNECTED_DEVICE.equals(i.getAction())
                && ID.equals(i.getStringExtra("mac"))));
    }

    @Test
    public void startRunsTheLicenceCheckWhichRefuses() throws Exception {
        // start returns true at once. The refusal arrives later as status 5, after which the stub
        // must not have started and no request may be pending.
        assertTrue(control.start(RuntimeEnvironment.getApplication(), "client", "secret"));
        SdkRig.waitFor(() -> events.contains("status 5"));
        assertTrue(events.contains("status 5"));
        assertFalse(bp7.started);
        assertFalse(control.isRequesting);
    }

    @Test
    public void aConsentRequestWhoseTextCannotBeFetchedEndsIn8() throws Exception {
        // what requestAuthorization posts when the check answers 33 (the consent dialog)
        Bundle bundle = new Bundle();
        bundle.putString("clientID", "client");
        bundle.putString("clientSecret", "secret");
        bundle.putString("apiName", "OpenApiBP");
        // Message 33 carries the application as obj and the client and API name in its data, and
        // goes to uiHandler directly. isRequesting is set first, so the test can see the handler
        // clear it.
        Message message = control.uiHandler.obtainMessage(33, RuntimeEnvironment.getApplication());
        message.setData(bundle);
        control.isRequesting = true;
        message.sendToTarget();
        SdkRig.waitFor(() -> events.contains("status 8"));
        assertTrue(events.contains("status 8"));
        assertFalse(control.isRequesting);
    }

    @Test
    public void aMeasurementReachesTheObserverAcknowledgedAndItsResultIsUploaded() throws Exception {
        CloudServerStub server = new CloudServerStub();
        try {
            ApiConstants.defaultHost = server.host();
            // behind the licence check: the start command that a pass sends
            assertTrue(control.writeProtocol((byte) 0, false, (byte) 0x4B, (byte) 0x02, (byte) 0x09, (byte) 0x01, (byte) 0x0B, (byte) 0x4F));
            // Waits until a result is in and the stub holds no unacknowledged frames; the exact
            // list below also proves that no other event came in between.
            SdkRig.waitFor(() -> events.stream().anyMatch(e -> e.startsWith("result")) && bp7.unacknowledged.isEmpty());
            assertEquals(Arrays.asList("connect " + ID + " BP7", "zeroing", "zero over", "angle 10", "pressure 100",
                    "measure 100 [30, 40, 50, 0, 0, 0, 0, 0] false", "measure 100 [60, 70, 80, 0, 0, 0, 0, 0] true",
                    "result [40, 80, 72, 0]"), events);
            assertTrue(bp7.unacknowledged.isEmpty());
            String body = server.awaitRequest("/data/bp").body;
            // The upload reaches the stub because its host was set before the measurement began.
            assertTrue(body, body.contains("\"Sys\":120") && body.contains("\"Dia\":80"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aMeasurementErrorReachesTheObserver() throws Exception {
        // cuffLoose makes the stub answer the same start command with an error instead of a
        // result.
        bp7.cuffLoose = true;
        assertTrue(control.writeProtocol((byte) 0, false, (byte) 0x4B, (byte) 0x02, (byte) 0x09, (byte) 0x01, (byte) 0x0B, (byte) 0x4F));
        SdkRig.waitFor(() -> events.contains("error 4"));
        assertEquals("error 4", events.get(events.size() - 1));
        assertFalse(events.stream().anyMatch(e -> e.startsWith("result")));
    }

    @Test
    public void aLostLinkIsReportedAndTheDeviceRemoved() throws Exception {
        // A hang-up from the device side must bring power off and disconnect, and drop the control
        // from the manager.
        bp7.hangUp();
        SdkRig.waitFor(() -> events.contains("disconnect " + ID + " BP7"));
        assertTrue(events.contains("power off"));
        assertTrue(events.contains("disconnect " + ID + " BP7"));
        assertNull(manager.getBpDevice(ID));
    }

    @Test
    public void aDeviceWhoseNameIsNotKnownIsPassedOverAndItsLostLinkStillBroadcast() throws Exception {
        // With no name, the device is passed over at connect, yet its link loss must still
        // broadcast MSG_DISCONNECT_DEVICE with the id as mac.
        shadowOf(bp7.device).setName(null); // the adapter does not know it (yet, or any more)
        BPDeviceManager.getInstance().initReceiver();
        bp7.found();
        // A fresh BPCommManager is asked to connect directly, outside the manager's usual path.
        new BPCommManager(RuntimeEnvironment.getApplication(), "bp-user").startConnect(bp7.device);
        bp7.hangUp();
        BooleanSupplier disconnectSent = () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> DeviceManager.MSG_DISCONNECT_DEVICE.equals(i.getAction()) && ID.equals(i.getStringExtra("mac")));
        SdkRig.waitFor(disconnectSent);
        assertTrue(disconnectSent.getAsBoolean());
        assertNull(manager.getBpDevice(ID));
    }

    @Test
    public void unReceiverClosesTheLinkAndForgetsTheDevice() {
        // The socket is taken before stop, so its state can be checked afterwards.
        BluetoothSocket socket = control.commBlueTooth.thread.socket;
        assertTrue(socket.isConnected());
        SdkRig.stop(manager);
        assertFalse(socket.isConnected());
        assertNull(manager.getBpDevice(ID));
        // Null tells stop() that the rig is already stopped.
        manager = null;
    }
}
