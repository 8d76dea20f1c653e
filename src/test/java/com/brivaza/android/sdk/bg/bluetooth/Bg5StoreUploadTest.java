/*
 * Feeds one BG5 result frame into BG5Control.msg36 and checks both sides of the hand-off against a
 * local cloud stub. The stub must receive a /data/bg upload carrying the value and the device
 * type, and afterwards the user's TB_BGResult rows must be gone. The control is built on a
 * ConnectedThread over a Robolectric socket. Its context and userId are set by hand before msg36,
 * because storing and uploading read them.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;

import com.brivaza.android.sdk.bg.database.BgDatabaseHelper;
import com.brivaza.android.sdk.config.ApiConstants;
import com.brivaza.android.sdk.stub.cloud.CloudServerStub;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** J4/J5 for the BG family: a BG5 result (msg36) is stored in TB_BGResult, uploaded, and its row deleted. */
@RunWith(RobolectricTestRunner.class)
public class Bg5StoreUploadTest {

    @Test
    public void resultIsStoredUploadedAndDeleted() throws Exception {
        CloudServerStub server = new CloudServerStub();
        try {
            // Points uploads at the stub; server.stop in finally runs even when an assertion
            // fails.
            ApiConstants.defaultHost = server.host();
            Application app = RuntimeEnvironment.getApplication();
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
            ReflectionHelpers.setField(socket, "mDevice", device); // the shadow socket has no remote device
            BG5Control control = new BG5Control(device, new ConnectedThread(socket));
            control.context = app;
            control.userId = "bg-user";

            // result 0x0078 = 120 at bytes 6-7
            control.msg36(new byte[] {(byte) 0xA0, 7, 0, 1, (byte) 0xA2, 0x36, 0, 0x78, 0});

            String body = server.awaitRequest("/data/bg").body;
            assertTrue(body, body.contains("\"BGValue\":120") && body.contains("\"MechineType\":\"BG5\""));
            // Deletion follows the upload, so the row count is polled up to 250 times, 20 ms
            // apart, for about 5 s in all. Starting from -1 makes sure the first read always runs,
            // and the loop stops at the first 0.
            int rows = -1;
            for (int i = 0; i < 250 && rows != 0; i++) {
                // The filter names the same user as control.userId, so only rows this result
                // produced are counted.
                Cursor c = new BgDatabaseHelper(app).query("TB_BGResult", null, "iHealthID='bg-user'");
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
