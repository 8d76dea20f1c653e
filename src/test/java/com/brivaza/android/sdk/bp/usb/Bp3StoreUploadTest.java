/*
 * Builds USBControlForBP on a USBDriver by hand and feeds it frames as the serial line would. It
 * then checks that a BP3 result is uploaded to the cloud stub and that the user's
 * TB_BPMeasureResult rows are deleted. startMeasure blocks until the device's ack arrives, so a
 * helper thread supplies it after 100 ms. The result frame is fed afterwards on the test thread.
 */
package com.brivaza.android.sdk.bp.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.os.SystemClock;

import com.brivaza.android.sdk.bp.data.BpRecordDatabase;
import com.brivaza.android.sdk.config.ApiConstants;
import com.brivaza.android.sdk.stub.RealSleepShadow;
import com.brivaza.android.sdk.stub.cloud.CloudServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J4/J5 for BP3 over USB: a result (A1 36) is stored in TB_BPMeasureResult, uploaded, and its row deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepShadow.class)
public class Bp3StoreUploadTest {

    @Test
    public void resultIsStoredUploadedAndDeleted() throws Exception {
        CloudServerStub server = new CloudServerStub();
        try {
            ApiConstants.defaultHost = server.host();
            Application app = RuntimeEnvironment.getApplication();
            USBDriver driver = new USBDriver(app);
            // lengthExcludesHeader changes how the driver reads each frame's length byte; the
            // frames below are written for it being true.
            driver.lengthExcludesHeader = true;
            USBControlForBP control = new USBControlForBP(null); // as BpUsbConnector and ConnectThread set it up
            control.setUartInterface(driver);
            control.setCommUSBForBP();
            control.setUserContext("bp-user", app);

            // the device acks the start command (A1 31) while startMeasure waits for it
            new Thread(() -> {
                SystemClock.sleep(100);
                receive(driver, 0xA0, 3, 0xA0, 2, 0xA1, 0x43);
            }).start();
            assertTrue(control.startMeasure());
            // result A1 36 r0..r3: systolic is stored as 120 + 80
            receive(driver, 0xA0, 8, 0, 3, 0xA1, 0x36, 120, 80, 70, 0, 0xE8);

            String body = server.awaitRequest("/data/bp").body;
            assertTrue(body, body.contains("\"Sys\":200") && body.contains("\"Dia\":80"));
            // The delete follows the upload, so rows are polled up to 250 times at 20 ms, about 5
            // s in all; starting from -1 makes sure the first read always runs.
            int rows = -1;
            for (int i = 0; i < 250 && rows != 0; i++) {
                Cursor c = new BpRecordDatabase(app).database.query("TB_BPMeasureResult", null,
                        "iHealthID='bp-user'", null, null, null, null);
                rows = c.getCount();
                c.close();
                Thread.sleep(20);
            }
            assertEquals(0, rows);
        } finally {
            server.stop();
        }
    }

    /** What the one ReadThread does with bytes from the serial line: queue them and rebuild the frame. */
    private static void receive(USBDriver driver, int... bytes) {
        // Both the ack thread and the test thread call this helper, and the driver's lock keeps
        // each batch of bytes together with its parse.
        synchronized (driver) {
            for (int b : bytes) driver.rxQueue.offer((byte) b);
            driver.parseFrames();
        }
    }
}
