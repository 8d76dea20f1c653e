/*
 * Reads one user's rows from the five local activity and sleep tables into record lists for
 * upload, and starts the upload on a timer thread. The constructor fixes the context, the user id
 * and the client key and secret; upload hands this object to an UploadTask scheduled at once. Each
 * get method takes a two-entry id array: id[0] must already hold the user id, and the method
 * writes the table's current highest rowid into id[1] before querying. The list therefore covers
 * only rows present at that moment, and the same array can later bound a delete to exactly those
 * rows.
 */
package com.brivaza.android.sdk.am.b;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Uploads the TB_AM_ rows of one user to the cloud data server on a Timer thread (UploadTask),
 * which deletes each table's rows only when the server answers "100".
 */
public final class DataUploader {
	
	/**
	 * Kept so that every get method can open its own LocalDatabase on the calling thread.
	 */
	final Context context;
	final String iHealthId;
	final String appKey;
	final String appSecret;
	
	/** The rows one upload reads, posts and deletes: { iHealthId , last rowid at the read }. */
	static final String UP_TO = "iHealthID = ? AND rowid <= CAST(? AS INTEGER)";
	
	public DataUploader( Context context , String iHealthId ) {
		this.context = context;
		this.iHealthId = iHealthId;
		// Both credentials are read once here and default to an empty string when absent; later
		// changes to the preferences are not seen by this instance.
		this.appKey = context.getSharedPreferences( "brivaza.sdk.author" , Context.MODE_PRIVATE ).getString( "client_id" , "" );
		this.appSecret = context.getSharedPreferences( "brivaza.sdk.author" , Context.MODE_PRIVATE ).getString( "client_secret" , "" );
	}
	
	public final void upload() {
		// Each call makes its own Timer and runs the task once with no delay, so upload returns at
		// once and two calls can run their tasks at the same time.
		new Timer().schedule( new UploadTask( this ) , 0 );
	}

	/**
	 * The user's TB_AM_Activity rows up to its last rowid now, put in id[1]; null on a database error.
	 */
	final ArrayList <ActivityRecord> getActivityRecords( String[] id ) {
		ArrayList <ActivityRecord> list = new ArrayList <ActivityRecord>();
		try {
			LocalDatabase db = new LocalDatabase( context );
			// The bound is taken before the query and over all users, with ifnull turning an empty
			// table into "0"; since automatic rowids start at 1, that bound matches no row. Rows
			// inserted after this read get higher rowids and are left out: a bound of 12 excludes
			// a row added as 13 during the upload.
			id[1] = DatabaseUtils.stringForQuery( db.database , "SELECT ifnull(max(rowid), 0) FROM TB_AM_Activity" , null );
			// id supplies both placeholders of UP_TO in order, so it must hold exactly two
			// entries; the CAST makes the rowid bound compare as a number, e.g. 9 <= 12, whereas
			// text order would put "9" after "12".
			Cursor c = db.database.query( "TB_AM_Activity" , null , UP_TO , id , null , null , null );
			while ( c.moveToNext() ) {
				ActivityRecord record = new ActivityRecord();
				// Each column is found by name; the record's fields mirror the table columns one
				// to one, apart from iHealthID, which is not copied.
				record.setSteps( c.getInt( c.getColumnIndex( "Steps" ) ) );
				record.setStartTime( c.getLong( c.getColumnIndex( "StartTime" ) ) );
				record.setDate( c.getString( c.getColumnIndex( "Date" ) ) );
				record.setEndTime( c.getLong( c.getColumnIndex( "EndTime" ) ) );
				record.setDistance( c.getDouble( c.getColumnIndex( "Distance" ) ) );
				record.setCalories( c.getDouble( c.getColumnIndex( "Calories" ) ) );
				record.setSpeed( c.getFloat( c.getColumnIndex( "Speed" ) ) );
				record.setPace( c.getFloat( c.getColumnIndex( "Pace" ) ) );
				record.setMinHeartRate( c.getInt( c.getColumnIndex( "MinHeartRate" ) ) );
				record.setMaxHeartRate( c.getInt( c.getColumnIndex( "MaxHeartRate" ) ) );
				record.setAvgHeartRate( c.getInt( c.getColumnIndex( "AvgHeartRate" ) ) );
				record.setDuration( c.getLong( c.getColumnIndex( "Duration" ) ) );
				record.setIntensity( c.getInt( c.getColumnIndex( "Intensity" ) ) );
				record.setDeviceCode( c.getString( c.getColumnIndex( "DeviceCode" ) ) );
				record.setRemark( c.getString( c.getColumnIndex( "Remark" ) ) );
				record.setStatus( c.getString( c.getColumnIndex( "Status" ) ) );
				list.add( record );
			}
			// The cursor is closed before the helper, and both are closed before the list is
			// returned, so the caller holds no database handle.
			c.close();
			db.close();
		} catch ( SQLException e ) {
			e.printStackTrace();
			// null, not an empty list, signals a database failure; an empty list means the query
			// ran and found no rows. id[1] may already have been overwritten when this path is
			// taken.
			return null;
		}
		return list;
	}

	/**
	 * The user's TB_AM_ActivityReport rows up to its last rowid now, put in id[1]; null on a database error.
	 */
	final ArrayList <ActivityReportRecord> getActivityReportRecords( String[] id ) {
		ArrayList <ActivityReportRecord> list = new ArrayList <ActivityReportRecord>();
		try {
			LocalDatabase db = new LocalDatabase( context );
			// Same bound-then-query steps as getActivityRecords, applied to TB_AM_ActivityReport.
			id[1] = DatabaseUtils.stringForQuery( db.database , "SELECT ifnull(max(rowid), 0) FROM TB_AM_ActivityReport" , null );
			Cursor c = db.database.query( "TB_AM_ActivityReport" , null , UP_TO , id , null , null , null );
			while ( c.moveToNext() ) {
				ActivityReportRecord record = new ActivityReportRecord();
				record.setSteps( c.getInt( c.getColumnIndex( "Steps" ) ) );
				record.setStartTime( c.getLong( c.getColumnIndex( "StartTime" ) ) );
				record.setDate( c.getString( c.getColumnIndex( "Date" ) ) );
				record.setEndTime( c.getLong( c.getColumnIndex( "EndTime" ) ) );
				record.setDistance( c.getDouble( c.getColumnIndex( "Distance" ) ) );
				record.setCalories( c.getDouble( c.getColumnIndex( "Calories" ) ) );
				record.setSpeed( c.getFloat( c.getColumnIndex( "Speed" ) ) );
				record.setMinHeartRate( c.getInt( c.getColumnIndex( "MinHeartRate" ) ) );
				record.setMaxHeartRate( c.getInt( c.getColumnIndex( "MaxHeartRate" ) ) );
				record.setAvgHeartRate( c.getInt( c.getColumnIndex( "AvgHeartRate" ) ) );
				record.setCadence( c.getInt( c.getColumnIndex( "Cadence" ) ) );
				record.setLaps( c.getInt( c.getColumnIndex( "Laps" ) ) );
				record.setCreateTime( c.getLong( c.getColumnIndex( "CreateTime" ) ) );
				record.setUpdateTime( c.getLong( c.getColumnIndex( "UpdateTime" ) ) );
				record.setDeviceCode( c.getString( c.getColumnIndex( "DeviceCode" ) ) );
				record.setMode( c.getInt( c.getColumnIndex( "Mode" ) ) );
				record.setRemark( c.getString( c.getColumnIndex( "Remark" ) ) );
				record.setStatus( c.getString( c.getColumnIndex( "Status" ) ) );
				record.setName( c.getString( c.getColumnIndex( "Name" ) ) );
				record.setLevel( c.getInt( c.getColumnIndex( "Level" ) ) );
				record.setQuality( c.getInt( c.getColumnIndex( "Quality" ) ) );
				record.setSyncTime( c.getLong( c.getColumnIndex( "SyncTime" ) ) );
				record.setSource( c.getString( c.getColumnIndex( "Source" ) ) );
				record.setTag( c.getString( c.getColumnIndex( "Tag" ) ) );
				record.setExtra( c.getString( c.getColumnIndex( "Extra" ) ) );
				list.add( record );
			}
			c.close();
			db.close();
		} catch ( SQLException e ) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * The user's TB_AM_Sleep rows up to its last rowid now, put in id[1]; null on a database error.
	 */
	final ArrayList <SleepRecord> getSleepRecords( String[] id ) {
		ArrayList <SleepRecord> list = new ArrayList <SleepRecord>();
		try {
			LocalDatabase db = new LocalDatabase( context );
			// Same bound-then-query steps as getActivityRecords, applied to TB_AM_Sleep.
			id[1] = DatabaseUtils.stringForQuery( db.database , "SELECT ifnull(max(rowid), 0) FROM TB_AM_Sleep" , null );
			Cursor c = db.database.query( "TB_AM_Sleep" , null , UP_TO , id , null , null , null );
			while ( c.moveToNext() ) {
				SleepRecord record = new SleepRecord();
				record.setSteps( c.getInt( c.getColumnIndex( "Steps" ) ) );
				record.setStartTime( c.getLong( c.getColumnIndex( "StartTime" ) ) );
				record.setDate( c.getString( c.getColumnIndex( "Date" ) ) );
				record.setEndTime( c.getLong( c.getColumnIndex( "EndTime" ) ) );
				record.setDistance( c.getDouble( c.getColumnIndex( "Distance" ) ) );
				record.setCalories( c.getDouble( c.getColumnIndex( "Calories" ) ) );
				record.setSpeed( c.getFloat( c.getColumnIndex( "Speed" ) ) );
				record.setMinHeartRate( c.getInt( c.getColumnIndex( "MinHeartRate" ) ) );
				record.setMaxHeartRate( c.getInt( c.getColumnIndex( "MaxHeartRate" ) ) );
				record.setAvgHeartRate( c.getInt( c.getColumnIndex( "AvgHeartRate" ) ) );
				record.setPace( c.getFloat( c.getColumnIndex( "Pace" ) ) );
				record.setDeviceCode( c.getString( c.getColumnIndex( "DeviceCode" ) ) );
				record.setRemark( c.getString( c.getColumnIndex( "Remark" ) ) );
				record.setStatus( c.getString( c.getColumnIndex( "Status" ) ) );
				record.setName( c.getString( c.getColumnIndex( "Name" ) ) );
				// Note is read only here; TB_AM_Sleep is the one table with both Remark and Note
				// columns.
				record.setNote( c.getString( c.getColumnIndex( "Note" ) ) );
				record.setSource( c.getString( c.getColumnIndex( "Source" ) ) );
				list.add( record );
			}
			c.close();
			db.close();
		} catch ( SQLException e ) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * The user's TB_AM_SleepReport rows up to its last rowid now, put in id[1]; null on a database error.
	 */
	final ArrayList <SleepReportRecord> getSleepReportRecords( String[] id ) {
		ArrayList <SleepReportRecord> list = new ArrayList <SleepReportRecord>();
		try {
			LocalDatabase db = new LocalDatabase( context );
			// Same bound-then-query steps as getActivityRecords, applied to TB_AM_SleepReport.
			id[1] = DatabaseUtils.stringForQuery( db.database , "SELECT ifnull(max(rowid), 0) FROM TB_AM_SleepReport" , null );
			Cursor c = db.database.query( "TB_AM_SleepReport" , null , UP_TO , id , null , null , null );
			while ( c.moveToNext() ) {
				SleepReportRecord record = new SleepReportRecord();
				record.setSteps( c.getInt( c.getColumnIndex( "Steps" ) ) );
				record.setStartTime( c.getLong( c.getColumnIndex( "StartTime" ) ) );
				record.setDate( c.getString( c.getColumnIndex( "Date" ) ) );
				record.setEndTime( c.getLong( c.getColumnIndex( "EndTime" ) ) );
				record.setDistance( c.getDouble( c.getColumnIndex( "Distance" ) ) );
				record.setCalories( c.getDouble( c.getColumnIndex( "Calories" ) ) );
				record.setSpeed( c.getFloat( c.getColumnIndex( "Speed" ) ) );
				// HeartRate is a single column in this table, where the activity and sleep tables
				// carry minimum, maximum and average.
				record.setHeartRate( c.getInt( c.getColumnIndex( "HeartRate" ) ) );
				record.setDeviceCode( c.getString( c.getColumnIndex( "DeviceCode" ) ) );
				record.setTimestamp( c.getLong( c.getColumnIndex( "Timestamp" ) ) );
				record.setRemark( c.getString( c.getColumnIndex( "Remark" ) ) );
				record.setStatus( c.getString( c.getColumnIndex( "Status" ) ) );
				record.setName( c.getString( c.getColumnIndex( "Name" ) ) );
				list.add( record );
			}
			c.close();
			db.close();
		} catch ( SQLException e ) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * The user's TB_AM_ActivitySummary rows up to its last rowid now, put in id[1]; null on a database error.
	 */
	final ArrayList <ActivitySummaryRecord> getActivitySummaryRecords( String[] id ) {
		ArrayList <ActivitySummaryRecord> list = new ArrayList <ActivitySummaryRecord>();
		try {
			LocalDatabase db = new LocalDatabase( context );
			// Same bound-then-query steps as the other get methods, on TB_AM_ActivitySummary.
			id[1] = DatabaseUtils.stringForQuery( db.database , "SELECT ifnull(max(rowid), 0) FROM TB_AM_ActivitySummary" , null );
			Cursor c = db.database.query( "TB_AM_ActivitySummary" , null , UP_TO , id , null , null , null );
			while ( c.moveToNext() ) {
				ActivitySummaryRecord record = new ActivitySummaryRecord();
				record.setSteps( c.getInt( c.getColumnIndex( "Steps" ) ) );
				// This table's columns differ from the record's setters, so names map across:
				// MeasureTime to startTime, Calorie to calories, DeviceId to deviceCode, Note to
				// remark and CreateTime to updateTime.
				record.setStartTime( c.getLong( c.getColumnIndex( "MeasureTime" ) ) );
				// Distance is declared int in the table and read here as a double, so a stored
				// 1200 arrives as 1200.0.
				record.setDistance( c.getDouble( c.getColumnIndex( "Distance" ) ) );
				record.setCalories( c.getDouble( c.getColumnIndex( "Calorie" ) ) );
				record.setDeviceCode( c.getString( c.getColumnIndex( "DeviceId" ) ) );
				record.setRemark( c.getString( c.getColumnIndex( "Note" ) ) );
				record.setLabel( c.getString( c.getColumnIndex( "Label" ) ) );
				record.setUpdateTime( c.getLong( c.getColumnIndex( "CreateTime" ) ) );
				list.add( record );
			}
			c.close();
			db.close();
		} catch ( SQLException e ) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
}
