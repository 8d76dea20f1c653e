/*
 * Checks the cloud upload of each device family against a local CloudServerStub. Each Family names
 * the server path it posts to, stores one row through its own database class, starts its uploader
 * and counts its rows for ID. setUp points ApiConstants.defaultHost at the server, and tearDown
 * stops it. One test has the server answer "500" and expects every row to be kept. The others hold
 * the server's answers with a semaphore, store a second row while the first upload waits, and
 * expect each upload to post exactly one row and both rows to be deleted in the end.
 */
package com.brivaza.android.sdk.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.brivaza.android.sdk.am.b.DataUploader;
import com.brivaza.android.sdk.am.b.LocalDatabase;
import com.brivaza.android.sdk.am.db.ActivitySummary;
import com.brivaza.android.sdk.bg.database.BgDatabaseHelper;
import com.brivaza.android.sdk.bg.model.BgResultRecord;
import com.brivaza.android.sdk.bg.model.BgResultUploader;
import com.brivaza.android.sdk.bp.data.BpRecord;
import com.brivaza.android.sdk.bp.data.BpRecordDatabase;
import com.brivaza.android.sdk.bp.data.BpRecordUploader;
import com.brivaza.android.sdk.config.ApiConstants;
import com.brivaza.android.sdk.hs.measure.HsDatabase;
import com.brivaza.android.sdk.hs.upload.RecordUploader;
import com.brivaza.android.sdk.po.sync.PoDatabase;
import com.brivaza.android.sdk.po.sync.PoRecord;
import com.brivaza.android.sdk.po.sync.PoRecordSync;
import com.brivaza.android.sdk.stub.cloud.CloudServerStub;

import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J4/J5 per family: a result is stored the way the device control stores it and the family's
 * uploader posts it to the cloud data server stand-in; when the server answers other than "100",
 * the rows stay; a row stored while an upload waits for its answer is left to the next upload. The
 * "100" case goes through each control in the family's *StoreUploadTest.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudUploadTest {

    /**
     * Written as the owner of every stored row and passed to every uploader; each rows() query
     * filters on it.
     */
    private static final String ID = "user1";

    /** One family: store a result and start the upload as its control does; count its rows. */
    private interface Family {
        String path();

        void storeAndUpload(Application app);

        Cursor rows(Application app);
    }

    private static final Family HS = new Family() {
        public String path() { return "/data/hs"; }
        public void storeAndUpload(Application app) {
            com.brivaza.android.sdk.hs.measure.MeasureRecord record =
                    new com.brivaza.android.sdk.hs.measure.MeasureRecord();
            record.setMeasureTime(1000L);
            record.setSubcutaneousFat(71.5f);
            record.setFirmware(ID);
            // Each insert is asserted, because a failed insert would make the later row counts
            // meaningless.
            assertTrue(new HsDatabase(app).insert("TB_HSResult", record));
            new RecordUploader(app, ID).upload();
        }
        public Cursor rows(Application app) {
            return new HsDatabase(app).query("TB_HSResult", null, "iHealthID='" + ID + "'");
        }
    };

    private static final Family PO = new Family() {
        public String path() { return "/data/po"; }
        public void storeAndUpload(Application app) {
            PoRecord record = new PoRecord();
            record.setSpo2(97);
            record.setPulse(61);
            record.setHostId(ID);
            assertTrue(new PoDatabase(app).insert("TB_PO", record).booleanValue());
            new PoRecordSync(app, ID).sync();
        }
        public Cursor rows(Application app) {
            return new PoDatabase(app).query("TB_PO", null, "iHealthID='" + ID + "'");
        }
    };

    private static final Family AM = new Family() {
        public String path() { return "/data/am/activitysummary"; }
        public void storeAndUpload(Application app) {
            ActivitySummary summary = new ActivitySummary();
            summary.setSteps(4321);
            summary.setUserName(ID);
            assertTrue(new LocalDatabase(app).insert("TB_AM_ActivitySummary", summary));
            new DataUploader(app, ID).upload();
        }
        public Cursor rows(Application app) {
            return new LocalDatabase(app).query("TB_AM_ActivitySummary", null, "iHealthID='" + ID + "'");
        }
    };

    /** BP3 over USB (ABI shares its table and uploader). */
    private static final Family BP = new Family() {
        public String path() { return "/data/bp"; }
        public void storeAndUpload(Application app) {
            BpRecord bp3 = new BpRecord();
            bp3.setSys(121);
            bp3.setOwner(ID);
            BpRecordDatabase db = new BpRecordDatabase(app);
            assertTrue(db.insert("TB_BPMeasureResult", bp3));
            // The BP uploader takes the id again in upload as well as in its constructor.
            new BpRecordUploader(app, ID).upload(ID);
        }
        public Cursor rows(Application app) {
            // Reads through the helper's exposed database field, with ID as a bound argument
            // instead of being concatenated into the filter.
            return new BpRecordDatabase(app).database.query("TB_BPMeasureResult", null,
                    "iHealthID=?", new String[] {ID}, null, null, null);
        }
    };

    private static final Family BG = new Family() {
        public String path() { return "/data/bg"; }
        public void storeAndUpload(Application app) {
            BgResultRecord record = new BgResultRecord();
            record.setBgValue(105f);
            record.setDeviceType("BG5");
            record.setUserId(ID);
            assertTrue(new BgDatabaseHelper(app).insertRecord("TB_BGResult", record));
            new BgResultUploader(app, ID).upload();
        }
        public Cursor rows(Application app) {
            return new BgDatabaseHelper(app).query("TB_BGResult", null, "iHealthID='" + ID + "'");
        }
    };

    private static final Family[] FAMILIES = {HS, PO, AM, BP, BG};

    private CloudServerStub server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new CloudServerStub();
        // Set before any uploader is built, so every family posts to this test's server.
        ApiConstants.defaultHost = server.host();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Closes the cursor once counted, so the polling loops below leave no cursors open.
     */
    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void rowsStayWhenTheServerAnswersOtherThan100() throws Exception {
        server.resultCode = "500";
        // Stores in every family first and only then waits for each path, so the order in which
        // the uploads arrive does not matter.
        for (Family family : FAMILIES) {
            family.storeAndUpload(app);
        }
        for (Family family : FAMILIES) {
            server.awaitRequest(family.path());
        }
        // awaitRequest returns when a request arrives, not when the uploader has handled the
        // "500". The pause gives any deletion time to happen before the rows are counted.
        Thread.sleep(500);
        for (Family family : FAMILIES) {
            assertEquals(family.path(), 1, count(family.rows(app)));
        }
    }

    @Test
    public void amRowStoredDuringAnUploadIsPostedOnceByTheNext() throws Exception {
        rowStoredDuringAnUploadIsPostedOnceByTheNext(AM, "\"steps\":4321");
    }

    @Test
    public void scaleRowStoredDuringAnUploadIsPostedOnceByTheNext() throws Exception {
        rowStoredDuringAnUploadIsPostedOnceByTheNext(HS, "\"subcutaneousFat\":71.5");
    }

    /** record: how one stored row shows in a posted body. */
    private void rowStoredDuringAnUploadIsPostedOnceByTheNext(Family family, String record) throws Exception {
        // Zero permits: the server holds each answer until the test releases one.
        server.hold = new Semaphore(0);
        family.storeAndUpload(app);
        server.awaitRequest(family.path()); // the first upload waits for its answer
        family.storeAndUpload(app);
        server.hold.release();
        // Polls for up to 500 × 20 ms = 10 s until the second upload's request arrives.
        for (int i = 0; i < 500 && server.requests.size() < 2; i++) Thread.sleep(20);
        assertEquals(2, server.requests.size()); // the next upload waits for its answer
        // The first answer of "100" deleted only the row that upload had posted, so the row stored
        // during the wait is still there.
        assertEquals(1, count(family.rows(app))); // the first upload's "100" left the second row
        server.hold.release();
        // Releases the second answer and polls up to 10 s for that upload to delete its row.
        for (int i = 0; i < 500 && count(family.rows(app)) > 0; i++) Thread.sleep(20);
        assertEquals(0, count(family.rows(app)));
        assertEquals(2, server.requests.size());
        for (CloudServerStub.Request request : server.requests) {
            // split with limit -1 keeps trailing empty parts, so a body holding the record exactly
            // once splits into 2 parts; absent it gives 1 and twice gives 3.
            assertEquals(request.body, 2, request.body.split(record, -1).length);
        }
    }
}
