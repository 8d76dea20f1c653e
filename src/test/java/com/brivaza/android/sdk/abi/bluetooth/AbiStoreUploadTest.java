/*
 * Checks that an ABI result frame fed straight to a BloodPressureDevice is saved for the user,
 * posted to the cloud stub and then removed locally. The device is built by hand on a Robolectric
 * RFCOMM socket, with no scan or connection step. The upload is awaited first, then the table is
 * polled until it empties.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;

import com.brivaza.android.sdk.bp.data.BpRecordDatabase;
import com.brivaza.android.sdk.config.ApiConstants;
import com.brivaza.android.sdk.stub.cloud.CloudServerStub;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** J4/J5 for ABI: a result (command 54) is stored in TB_BPMeasureResult, uploaded, and its row deleted. */
@RunWith(RobolectricTestRunner.class)
public class AbiStoreUploadTest {

    @Test
    public void resultIsStoredUploadedAndDeleted() throws Exception {
        CloudServerStub server = new CloudServerStub();
        try {
            // Points the SDK's cloud calls at the local stub so the upload can be read back from
            // it.
            ApiConstants.defaultHost = server.host();
            Application app = RuntimeEnvironment.getApplication();
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:88");
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
            ReflectionHelpers.setField(socket, "mDevice", device); // the shadow socket has no remote device
            // Binding the device to "abi-user" is what lets the query below find its rows by
            // iHealthID.
            BloodPressureDevice control = new BloodPressureDevice("abi-user", app, new BluetoothLink(device, socket));

            // command 54 at byte 5, values at bytes 6-9: systolic is stored as 120 + 80
            control.onData(new byte[] {(byte) 0xA0, 8, 0, 1, (byte) 0xA0, 54, 120, 80, 70, 0, 0});

            // Blocks until the stub receives a request on /data/bp; the body must carry the summed
            // systolic and the diastolic unchanged.
            String body = server.awaitRequest("/data/bp").body;
            assertTrue(body, body.contains("\"Systolic\":200") && body.contains("\"Diastolic\":80"));
            // Starting at -1 makes the loop run at least once, and any nonzero count keeps it
            // going.
            int rows = -1;
            // Polls up to 250 times at 20 ms, about 5 s, because the row may be deleted only some
            // time after the upload request is seen.
            for (int i = 0; i < 250 && rows != 0; i++) {
                // A fresh BpRecordDatabase is opened on every pass so each count reflects what is
                // currently stored.
                Cursor c = new BpRecordDatabase(app).database.query("TB_BPMeasureResult", null,
                        "iHealthID='abi-user'", null, null, null, null);
                rows = c.getCount();
                c.close();
                Thread.sleep(20);
            }
            assertEquals(0, rows);
        } finally {
            server.stop();
        }
    }
}
