/*
 * Collects one id's pending scale results and hands them to UploadTask on a timer thread. The
 * credentials are read once from the "brivaza.sdk.author" preferences when the uploader is built.
 * getRecords caps the read at the current highest rowid, so rows inserted later wait for their own
 * upload.
 */
package com.brivaza.android.sdk.hs.upload;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.brivaza.android.sdk.hs.measure.HsDatabase;
import com.brivaza.android.sdk.hs.measure.MeasureRecord;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Uploads the TB_HSResult rows of one id to the cloud data server on a Timer thread (UploadTask),
 * which deletes them only when the server answers "100".
 */
public final class RecordUploader {

	final Context context;
	final String iHealthId;
	final String clientId;
	final String token;

	public RecordUploader(Context context, String iHealthId) {
		this.context = context;
		this.iHealthId = iHealthId;
		// A missing entry gives an empty string, not null; later changes to the preferences are
		// not seen by this instance.
		this.clientId = context.getSharedPreferences("brivaza.sdk.author", Context.MODE_PRIVATE)
				.getString("client_id", "");
		this.token = context.getSharedPreferences("brivaza.sdk.author", Context.MODE_PRIVATE)
				.getString("accessToken", "");
	}

	public final void upload() {
		// Each call creates a new Timer and its thread; the delay of 0 runs the task as soon as
		// that thread starts.
		new Timer().schedule(new UploadTask(this), 0);
	}

	/** The id's TB_HSResult rows up to its last rowid now, put in id[1], as MeasureRecords; null on a DB error. */
	static ArrayList getRecords(RecordUploader uploader, String[] id) {
		ArrayList<MeasureRecord> records = new ArrayList<MeasureRecord>();
		try {
			HsDatabase db = new HsDatabase(uploader.context);
			id[1] = DatabaseUtils.stringForQuery(db.db, "SELECT ifnull(max(rowid), 0) FROM TB_HSResult", null);
			// CAST turns the bound text into a number, so rowid is compared numerically.
			Cursor c = db.db.query("TB_HSResult", null, "iHealthID = ? AND rowid <= CAST(? AS INTEGER)",
					id, null, null, null);
			while (c.moveToNext()) {
				MeasureRecord record = new MeasureRecord();
				record.setNickname(c.getString(c.getColumnIndex("Nickname")));
				record.setAvatarUrl(c.getString(c.getColumnIndex("AvatarUrl")));
				record.setPhone(c.getString(c.getColumnIndex("Phone")));
				record.setLocation(c.getString(c.getColumnIndex("Location")));
				record.setAge(c.getInt(c.getColumnIndex("Age")));
				record.setHeight(c.getInt(c.getColumnIndex("Height")));
				record.setStartTime(c.getLong(c.getColumnIndex("StartTime")));
				record.setIndex(c.getInt(c.getColumnIndex("Index")));
				record.setMeasureTime(c.getLong(c.getColumnIndex("MeasureTime")));
				record.setMeasureDate(c.getString(c.getColumnIndex("MeasureDate")));
				record.setCreateTime(c.getLong(c.getColumnIndex("CreateTime")));
				record.setWeight(c.getDouble(c.getColumnIndex("Weight")));
				record.setBodyFat(c.getDouble(c.getColumnIndex("BodyFat")));
				record.setBodyWater(c.getFloat(c.getColumnIndex("BodyWater")));
				record.setMuscle(c.getFloat(c.getColumnIndex("Muscle")));
				record.setBone(c.getFloat(c.getColumnIndex("Bone")));
				record.setProtein(c.getFloat(c.getColumnIndex("Protein")));
				record.setVisceralFat(c.getFloat(c.getColumnIndex("VisceralFat")));
				record.setCalorie(c.getFloat(c.getColumnIndex("Calorie")));
				record.setScore(c.getInt(c.getColumnIndex("Score")));
				record.setBmr(c.getFloat(c.getColumnIndex("Bmr")));
				record.setSubcutaneousFat(c.getFloat(c.getColumnIndex("SubcutaneousFat")));
				record.setUpdateTime(c.getLong(c.getColumnIndex("UpdateTime")));
				record.setRemark(c.getString(c.getColumnIndex("Remark")));
				record.setStatus(c.getInt(c.getColumnIndex("Status")));
				record.setDeviceMac(c.getString(c.getColumnIndex("DeviceMac")));
				record.setModel(c.getString(c.getColumnIndex("Model")));
				record.setFirmware(c.getString(c.getColumnIndex("Firmware")));
				record.setUnit(c.getInt(c.getColumnIndex("Unit")));
				// iHealthID is not read back; Firmware already holds the same value for rows
				// written by HsDatabase.insert.
				record.setDataType(c.getInt(c.getColumnIndex("DataType")));
				records.add(record);
			}
			c.close();
			db.close();
		} catch (SQLException e) {
			// Only SQLException gives null; any other exception reaches the caller.
			e.printStackTrace();
			return null;
		}
		return records;
	}
}
