package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.database.Cursor;

import com.brivaza.android.sdk.config.ApiConstants;
import com.brivaza.android.sdk.po.sync.PoDatabase;
import com.brivaza.android.sdk.stub.cloud.CloudServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4/J5 for PO3: the last real-time frame is stored in TB_PO, uploaded, and its row deleted. */
@RunWith(RobolectricTestRunner.class)
public class Po3StoreUploadTest {

    @Test
    public void realTimeResultIsStoredUploadedAndDeleted() throws Exception {
        CloudServerStub server = new CloudServerStub();
        try {
            ApiConstants.defaultHost = server.host();
            Application app = RuntimeEnvironment.getApplication();
            PO3Control control = new PO3Control(null, null,
                    BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66"));
            control.context = app;
            control.hostId = "po-user";

            control.realTimeData(new byte[] {61, 97, 1});
            control.endRealTimeDatasEx();

            String body = server.awaitRequest("/data/po").body;
            assertTrue(body, body.contains("\"spo2\":97") && body.contains("\"pulse\":61"));
            int rows = -1;
            for (int i = 0; i < 250 && rows != 0; i++) {
                Cursor c = new PoDatabase(app).query("TB_PO", null, "iHealthID='po-user'");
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
