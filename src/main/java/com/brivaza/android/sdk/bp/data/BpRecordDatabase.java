/*
 * Opens the blood-pressure SQLite file and appends result rows. The constructor opens the file
 * writable at once, which runs onCreate or onUpgrade as needed. Each insert overload maps one
 * record type onto its own 28-column subset of the table and leaves the other columns NULL. A
 * failure prints a stack trace and shows up only as a false result.
 */
package com.brivaza.android.sdk.bp.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivaza.android.sdk.abi.data.MeasureRecord;

/**
 * SQLite helper for the TB_BPMeasureResult table in "androidBP.sdkDB", at schema version 1. BP3
 * (BpRecord) and ABI (abi.data.MeasureRecord) results share the table: its columns are the fields
 * of both records plus iHealthID (BpRecord's owner, MeasureRecord's accountKey).
 */
public final class BpRecordDatabase extends SQLiteOpenHelper {

	public SQLiteDatabase database;

	public BpRecordDatabase(Context context) {
		super(context, "androidBP.sdkDB", null, 1);
		// Opening here creates the file and table on first use, on the caller's thread; BPControl
		// constructs a new helper for every result frame.
		this.database = getWritableDatabase();
	}

	public final void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so stored results are lost before it is recreated.
		db.execSQL("DROP TABLE IF EXISTS TB_BPMeasureResult");
		createTable(db);
	}

	private void createTable(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS TB_BPMeasureResult (Source int,MeasureTime long,UpdateTime long,RecordId varchar(128),Latitude double,Longitude double,Zone float,Status int,Sys int,Pulse int,Dia int,UploadFlag int,Deleted int,SyncTime long,Remark varchar(128),CreateTime long,DeviceType varchar(128),Code varchar(128),Note varchar(128),Owner varchar(128),Sync int,Valid int,Serial varchar(128),Address varchar(128),DeviceId varchar(128),DeviceName varchar(128),State int,ChangeType int,LastChangeTime long,DataId varchar(128),TimeZone float,MeasureType int,Systolic int,Diastolic int,Arrhythmia int,MeasureState int,Comment varchar(128),AccountKey varchar(128),DataSource int,LocationName varchar(128),PhotoPath varchar(128),Tags varchar(128),Extra varchar(128),iHealthID varchar(128))");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public final Boolean insert(String table, BpRecord record) {
		// table is joined into the SQL text, not bound, so it must be a plain table name such as
		// TB_BPMeasureResult; the 28 values follow the column list one for one, ending with owner
		// again for iHealthID.
		return insert("INSERT INTO " + table + " (Source,MeasureTime,UpdateTime,RecordId,Latitude,Longitude,Zone,Status,Sys,Pulse,Dia,UploadFlag,Deleted,SyncTime,Remark,CreateTime,DeviceType,Code,Note,Owner,Sync,Valid,Serial,Address,DeviceId,DeviceName,State,iHealthID) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { record.getSource(), record.getMeasureTime(), record.getUpdateTime(), record.getRecordId(), record.getLatitude(), record.getLongitude(), record.getZone(), record.getStatus(), record.getSys(), record.getPulse(), record.getDia(), record.getUploadFlag(), record.getDeleted(), record.getSyncTime(), record.getRemark(), record.getCreateTime(), record.getDeviceType(), record.getCode(), record.getNote(), record.getOwner(), record.getSync(), record.getValid(), record.getSerial(), record.getAddress(), record.getDeviceId(), record.getDeviceName(), record.getState(), record.getOwner() });
	}

	public final Boolean insert(String table, MeasureRecord record) {
		// Here accountKey fills both AccountKey and the final iHealthID placeholder, and the
		// columns used only by BpRecord stay NULL.
		return insert("INSERT INTO " + table + " (ChangeType,LastChangeTime,CreateTime,DataId,Latitude,Longitude,TimeZone,MeasureType,Systolic,Pulse,Diastolic,Arrhythmia,MeasureState,MeasureTime,Note,SyncTime,DeviceName,DeviceId,Comment,AccountKey,DeviceType,DataSource,LocationName,PhotoPath,Tags,Extra,Deleted,iHealthID) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { record.getChangeType(), record.getLastChangeTime(), record.getCreateTime(), record.getDataId(), record.getLatitude(), record.getLongitude(), record.getTimeZone(), record.getMeasureType(), record.getSystolic(), record.getPulse(), record.getDiastolic(), record.getArrhythmia(), record.getMeasureState(), record.getMeasureTime(), record.getNote(), record.getSyncTime(), record.getDeviceName(), record.getDeviceId(), record.getComment(), record.getAccountKey(), record.getDeviceType(), record.getDataSource(), record.getLocationName(), record.getPhotoPath(), record.getTags(), record.getExtra(), record.getDeleted(), record.getAccountKey() });
	}

	private Boolean insert(String sql, Object[] values) {
		// Fetches the writable database again on each insert rather than reusing the one the
		// constructor opened.
		this.database = getWritableDatabase();
		try {
			this.database.execSQL(sql, values);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
}
