/*
 * sync() starts an UploadRetryTask on a new Timer thread. That task reads this object's context,
 * iHealthId, token and host. loadPendingRecords() is the read step: it opens PoDatabase, fixes an
 * upper rowid, and returns the matching TB_PO rows as PoRecords for upload. Rows inserted after
 * that snapshot fall outside the bound and wait for a later pass.
 */
package com.brivaza.android.sdk.po.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Uploads the TB_PO rows of one user (hostId) to the cloud data server on a Timer thread
 * (UploadRetryTask), which deletes them only when the server answers "100".
 */
public final class PoRecordSync {

	final Context context;
	/**
	 * The hostId given to the constructor; it is matched against the iHealthID column.
	 */
	final String iHealthId;
	final String token;
	final String host;
	boolean debug = false;

	public PoRecordSync(Context context, String hostId) {
		this.context = context;
		this.iHealthId = hostId;
		// Read once here, so a token saved later is not seen by this instance; a missing token
		// gives an empty string.
		this.token = context.getSharedPreferences("brivaza.sdk.author", Context.MODE_PRIVATE)
				.getString("accessToken", "");
		// The host is also resolved once, through the same preference file and the default in
		// ServerUploader.getHost.
		this.host = ServerUploader.getHost(context);
	}

	public final void sync() {
		// Each call creates a new Timer, and with a delay of 0 the task runs at once on that
		// Timer's thread.
		new Timer().schedule(new UploadRetryTask(this), 0);
	}

	/** The user's TB_PO rows up to its last rowid now, put in id[1], as PoRecords; null on a DB error. */
	static ArrayList loadPendingRecords(PoRecordSync sync, String[] id) {
		ArrayList<PoRecord> records = new ArrayList<PoRecord>();
		try {
			// A separate PoDatabase is opened for this read and closed at the end of a successful
			// pass.
			PoDatabase db = new PoDatabase(sync.context);
			// The result is text, such as "12", or "0" when the table is empty; it becomes the
			// second selection argument below.
			id[1] = DatabaseUtils.stringForQuery(db.database, "SELECT ifnull(max(rowid), 0) FROM TB_PO", null);
			// id is used as the selection arguments, so it must have length 2 with id[0] holding
			// the user's id. For example, {"u1", "12"} selects u1's rows with rowid 1 to 12.
			Cursor c = db.database.query("TB_PO", null, "iHealthID = ? AND rowid <= CAST(? AS INTEGER)",
					id, null, null, null);
			// The iHealthID column is not read into the record; hostId comes from the HostId
			// column.
			while (c.moveToNext()) {
				PoRecord record = new PoRecord();
				record.setType(c.getInt(c.getColumnIndex("Type")));
				record.setStartTime(c.getLong(c.getColumnIndex("StartTime")));
				record.setRecordId(c.getString(c.getColumnIndex("RecordId")));
				record.setEndTime(c.getLong(c.getColumnIndex("EndTime")));
				record.setLatitude(c.getDouble(c.getColumnIndex("Latitude")));
				record.setLongitude(c.getDouble(c.getColumnIndex("Longitude")));
				record.setStartTimeText(c.getString(c.getColumnIndex("StartTimeText")));
				record.setFlag(c.getInt(c.getColumnIndex("Flag")));
				record.setNote(c.getString(c.getColumnIndex("Note")));
				record.setSpo2(c.getInt(c.getColumnIndex("Spo2")));
				record.setPulse(c.getInt(c.getColumnIndex("Pulse")));
				record.setStatus(c.getInt(c.getColumnIndex("Status")));
				record.setMinValue(c.getInt(c.getColumnIndex("MinValue")));
				record.setMaxValue(c.getInt(c.getColumnIndex("MaxValue")));
				record.setUnit(c.getString(c.getColumnIndex("Unit")));
				record.setSource(c.getString(c.getColumnIndex("Source")));
				record.setCreateTime(c.getLong(c.getColumnIndex("CreateTime")));
				record.setUpdateTime(c.getLong(c.getColumnIndex("UpdateTime")));
				record.setDeviceType(c.getString(c.getColumnIndex("DeviceType")));
				record.setDeviceAddress(c.getString(c.getColumnIndex("DeviceAddress")));
				record.setHostId(c.getString(c.getColumnIndex("HostId")));
				records.add(record);
			}
			c.close();
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		return records;
	}
}
