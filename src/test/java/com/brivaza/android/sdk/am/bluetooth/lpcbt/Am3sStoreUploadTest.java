/*
 * Checks the store-and-upload path of AM3SControl with no DeviceManager and no device. A proxy
 * LPCBTService answers only getFirmVersion. After connect ends with status 5, the test sets
 * isReady as a pass would, puts one row into each of the other TB_AM_ tables, and notes the
 * databases already open. It then feeds one stage-report workout. It waits for the activity
 * summary upload, polls until the workout row is gone, and finally checks, under UploadTask's
 * class lock, that no database opened since the snapshot is still open.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivaza.android.sdk.am.b.LocalDatabase;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.config.ApiConstants;
import com.brivaza.android.sdk.stub.cloud.CloudServerStub;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J4/J5 for AM3S: a stage-report workout is stored in TB_AM_ActivitySummary, uploaded, and its row deleted; the same
 * upload takes a row of each other TB_AM_ table, and every database the store and upload open is closed again.
 */
@RunWith(RobolectricTestRunner.class)
public class Am3sStoreUploadTest {

    @Test
    public void stageReportWorkoutIsStoredUploadedAndDeleted() throws Exception {
        // The server stub exists, and defaultHost points at it, before the control is built. The
        // finally block stops it even when an assertion fails.
        CloudServerStub server = new CloudServerStub();
        try {
            ApiConstants.defaultHost = server.host();
            Application app = RuntimeEnvironment.getApplication();
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("8C:DE:52:00:00:02");
            ClassLoader loader = getClass().getClassLoader();
            // The BLE service as far as the report reads it: firmware 110, so records are 21 bytes.
            LPCBTService service = (LPCBTService) Proxy.newProxyInstance(loader,
                    new Class<?>[] {LPCBTService.class}, (p, m, a) -> m.getName().equals("getFirmVersion") ? "110" : null);
            AM3SControl control = new AM3SControl(null, service, device);
            List<String> heard = new CopyOnWriteArrayList<>();
            control.addObserver((BrivazaAM3SObserver) Proxy.newProxyInstance(loader,
                    new Class<?>[] {BrivazaAM3SObserver.class}, (p, m, a) -> {
                        heard.add(m.getName() + " " + a[0]);
                        return null;
                    }));
            // The user name given to connect is what the upload later sends as UserID.
            control.connect(app, "8CDE52000002", "id", "secret");
            // Polls for at most 250 × 20 ms, that is 5 s, for the licence answer.
            for (int i = 0; i < 250 && heard.isEmpty(); i++) Thread.sleep(20);
            assertEquals("[msgUserStatus_AM3s 5]", heard.toString()); // the licence stand-in refuses
            control.isReady = true; // what a pass sets

            LocalDatabase other = new LocalDatabase(app);
            // One row per other TB_AM_ table, so the upload has those tables to handle as well.
            for (String table : new String[] {"TB_AM_Activity", "TB_AM_ActivityReport", "TB_AM_Sleep", "TB_AM_SleepReport"})
                other.database.execSQL("INSERT INTO " + table + " (iHealthID) VALUES ('8CDE52000002')");
            // Closed before the snapshot, so this handle is neither in before nor counted as left
            // open.
            other.close();
            List<SQLiteDatabase> before = openDatabases();

            // one workout: 24-3-5 7:9, 30 min, 4321 steps, 3.25 km, 150 kcal
            control.getAM3SStageReportDatas(new byte[] {1, 24, 3, 5, 7, 9, 0, 30, 0, 0, 0x10, (byte) 0xE1, 3, 25, 0,
                    (byte) 150, 0, 0, 0, 0, 0});

            String body = server.awaitRequest("/data/am/activitysummary").body;
            assertTrue(body, body.contains("\"UserID\":\"8CDE52000002\"") && body.contains("\"steps\":4321"));
            // rows starts at -1 so that the loop runs at least once. Each pass opens and closes
            // its own LocalDatabase, so polling leaves nothing open.
            int rows = -1;
            for (int i = 0; i < 250 && rows != 0; i++) {
                LocalDatabase db = new LocalDatabase(app);
                Cursor c = db.query("TB_AM_ActivitySummary", null, "iHealthID='8CDE52000002'");
                rows = c.getCount();
                c.close();
                db.close();
                Thread.sleep(20);
            }
            assertEquals(0, rows);
            // Taking UploadTask's class monitor waits out any upload still running. Only then is
            // the list of open databases compared.
            synchronized (Class.forName("com.brivaza.android.sdk.am.b.UploadTask")) { // held by the upload's run to its end
                List<SQLiteDatabase> left = openDatabases();
                // Only databases opened after the snapshot remain, so the assertion concerns the
                // store and upload alone.
                left.removeAll(before);
                assertEquals("[]", left.toString());
            }
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    static List<SQLiteDatabase> openDatabases() throws Exception {
        // getActiveDatabases is not public, so it is reached by reflection. It is invoked with a
        // null receiver because it is static.
        Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
        active.setAccessible(true);
        List<SQLiteDatabase> open = new ArrayList<>();
        // Keeps only the handles that are still open.
        for (SQLiteDatabase d : (List<SQLiteDatabase>) active.invoke(null)) if (d.isOpen()) open.add(d);
        return open;
    }
}
