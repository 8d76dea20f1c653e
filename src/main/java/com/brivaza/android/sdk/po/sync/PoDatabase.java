/*
 * Opens the SQLite database once in the constructor. PoRecord rows are written through insert(),
 * and delete() and query() take raw WHERE text that the callers build. PoRecordSync opens its own
 * instance and reads TB_PO through the public database handle. Every call replaces that handle
 * with a freshly fetched one, so callers should not keep it across calls.
 */
package com.brivaza.android.sdk.po.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper for the TB_PO table in "androidPO.sdkDB", at schema version 1. iHealthID holds
 * the record's hostId.
 */
public final class PoDatabase extends SQLiteOpenHelper {

	/**
	 * Public so that PoRecordSync can run stringForQuery and its own parameterised query on it;
	 * insert, delete and query all reassign it.
	 */
	public SQLiteDatabase database;

	public PoDatabase(Context context) {
		super(context, "androidPO.sdkDB", null, 1);
		// Fetching a writable database here runs onCreate on first use, so TB_PO exists before any
		// insert.
		this.database = getWritableDatabase();
	}

	public final void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every stored row before the table is recreated, because no data
		// is migrated.
		db.execSQL("DROP TABLE IF EXISTS TB_PO");
		createTable(db);
	}

	private void createTable(SQLiteDatabase db) {
		try {
			// IF NOT EXISTS keeps this harmless when onUpgrade calls it after the DROP, or when
			// the table is already present.
			db.execSQL("CREATE TABLE IF NOT EXISTS TB_PO (Type int,StartTime long,RecordId varchar(128),EndTime long,Latitude double,Longitude double,StartTimeText varchar(128),Flag int,Note varchar(128),Spo2 int,Pulse int,Status int,MinValue int,MaxValue int,Unit varchar(128),Source varchar(128),CreateTime long,UpdateTime long,DeviceType varchar(128),DeviceAddress varchar(128),HostId varchar(128),iHealthID varchar(128))");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public final Boolean insert(String table, PoRecord record) {
		this.database = getWritableDatabase();
		try {
			// Values are bound as arguments, not spliced into the SQL. getHostId() is bound twice,
			// filling both HostId and iHealthID, which is the column PoRecordSync later selects
			// on.
			this.database.execSQL("INSERT INTO " + table + " (Type,StartTime,RecordId,EndTime,Latitude,Longitude,StartTimeText,Flag,Note,Spo2,Pulse,Status,MinValue,MaxValue,Unit,Source,CreateTime,UpdateTime,DeviceType,DeviceAddress,HostId,iHealthID) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { record.getType(), record.getStartTime(), record.getRecordId(), record.getEndTime(), record.getLatitude(), record.getLongitude(), record.getStartTimeText(), record.getFlag(), record.getNote(), record.getSpo2(), record.getPulse(), record.getStatus(), record.getMinValue(), record.getMaxValue(), record.getUnit(), record.getSource(), record.getCreateTime(), record.getUpdateTime(), record.getDeviceType(), record.getDeviceAddress(), record.getHostId(), record.getHostId() });
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public final Boolean delete(String table, String where) {
		String sql = "DELETE FROM " + table;
		// An empty where string adds no clause, so every row in the table is deleted.
		if (where.length() > 0)
			sql = sql + " where " + where;
		this.database = getWritableDatabase();
		try {
			this.database.execSQL(sql);
			return true;
		} catch (SQLException e) {
			// Failure only returns false; unlike insert, nothing is printed.
			return false;
		}
	}

	public final Cursor query(String table, String[] cols, String where) {
		this.database = getReadableDatabase();
		try {
			// where is passed with no selection arguments, so any values must already be written
			// into it; a null where returns every row.
			return this.database.query(table, cols, where, null, null, null, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null is returned only after an SQLException; callers must check for it before using the
		// cursor.
		return null;
	}
}
