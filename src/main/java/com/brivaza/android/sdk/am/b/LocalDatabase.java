/*
 * Opens the local activity database and keeps the writable handle in the public field database,
 * which DataUploader uses directly for its queries. onCreate builds all five tables; onUpgrade
 * drops and rebuilds them, so an upgrade discards every stored row. insert, delete and query each
 * refresh database from the helper before use, and they turn SQLException into false or null
 * rather than throwing.
 */
package com.brivaza.android.sdk.am.b;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivaza.android.sdk.am.db.ActivitySummary;

/**
 * SQLite helper for the TB_AM_ tables (Activity, ActivityReport, Sleep, SleepReport,
 * ActivitySummary) in "androidAM.sdkDB", at schema version 1. Each table has the fields of its
 * record plus iHealthID, the user the rows belong to.
 */
public final class LocalDatabase extends SQLiteOpenHelper {
	
	public SQLiteDatabase database;
	
	public LocalDatabase( Context context ) {
		super( context , "androidAM.sdkDB" , null , 1 );
		// The database is opened in the constructor, so creating this helper may run onCreate or
		// onUpgrade at that moment and throws if the file cannot be opened.
		this.database = getWritableDatabase();
	}
	
	public final void onCreate( SQLiteDatabase db ) {
		createTables( db );
	}
	
	public final void onUpgrade( SQLiteDatabase db , int oldVersion , int newVersion ) {
		String[] tables = { "TB_AM_Activity" , "TB_AM_ActivityReport" , "TB_AM_Sleep" , "TB_AM_SleepReport" , "TB_AM_ActivitySummary" };
		for ( String table : tables ) {
			db.execSQL( "DROP TABLE IF EXISTS " + table );
		}
		createTables( db );
	}
	
	private void createTables( SQLiteDatabase db ) {
		try {
			// IF NOT EXISTS lets a repeated call leave existing tables and rows alone; a failing
			// statement skips the CREATEs after it, and the exception is only printed, so the
			// tables that follow may be missing.
			db.execSQL( "CREATE TABLE IF NOT EXISTS TB_AM_Activity (Steps int,StartTime long,Date varchar(128),EndTime long,Distance double,Calories double,Speed float,Pace float,MinHeartRate int,MaxHeartRate int,AvgHeartRate int,Duration long,Intensity int,DeviceCode varchar(128),Remark varchar(128),Status varchar(128),iHealthID varchar(128))" );
			db.execSQL( "CREATE TABLE IF NOT EXISTS TB_AM_ActivityReport (Steps int,StartTime long,Date varchar(128),EndTime long,Distance double,Calories double,Speed float,MinHeartRate int,MaxHeartRate int,AvgHeartRate int,Cadence int,Laps int,CreateTime long,UpdateTime long,DeviceCode varchar(128),Mode int,Remark varchar(128),Status varchar(128),Name varchar(128),Level int,Quality int,SyncTime long,Source varchar(128),Tag varchar(128),Extra varchar(128),iHealthID varchar(128))" );
			db.execSQL( "CREATE TABLE IF NOT EXISTS TB_AM_Sleep (Steps int,StartTime long,Date varchar(128),EndTime long,Distance double,Calories double,Speed float,MinHeartRate int,MaxHeartRate int,AvgHeartRate int,Pace float,DeviceCode varchar(128),Remark varchar(128),Status varchar(128),Name varchar(128),Note varchar(128),Source varchar(128),iHealthID varchar(128))" );
			db.execSQL( "CREATE TABLE IF NOT EXISTS TB_AM_SleepReport (Steps int,StartTime long,Date varchar(128),EndTime long,Distance double,Calories double,Speed float,HeartRate int,DeviceCode varchar(128),Timestamp long,Remark varchar(128),Status varchar(128),Name varchar(128),iHealthID varchar(128))" );
			db.execSQL( "CREATE TABLE IF NOT EXISTS TB_AM_ActivitySummary (Type int,CreateTime long,DataId varchar(128),MeasureTime long,Latitude double,Longitude double,TimeZone float,UseTime int,Steps int,Distance int,Calorie float,Note varchar(128),Label varchar(128),Extra varchar(128),DeviceType varchar(128),DeviceId varchar(128),UserName varchar(128),iHealthID varchar(128))" );
		} catch ( SQLException e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores one summary; iHealthID is the summary's userName.
	 */
	public final Boolean insert( String table , ActivitySummary record ) {
		// Only the summary table has these eighteen columns, so table must be
		// TB_AM_ActivitySummary or another table with the same columns.
		this.database = getWritableDatabase();
		try {
			// userName is bound twice, once for UserName and once for iHealthID, so queries
			// filtered by user id find these rows only when the two values match.
			this.database.execSQL( "INSERT INTO " + table + " (Type,CreateTime,DataId,MeasureTime,Latitude,Longitude,TimeZone,UseTime,Steps,Distance,Calorie,Note,Label,Extra,DeviceType,DeviceId,UserName,iHealthID) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)" ,
					new Object[] { record.getType(), record.getCreateTime(), record.getDataId(), record.getMeasureTime(), record.getLatitude(), record.getLongitude(), record.getTimeZone(), record.getUseTime(), record.getSteps(), record.getDistance(), record.getCalorie(), record.getNote(), record.getLabel(), record.getExtra(), record.getDeviceType(), record.getDeviceId(), record.getUserName(), record.getUserName() } );
			return true;
		} catch ( SQLException e ) {
			e.printStackTrace();
			return false;
		}
	}
	
	public final Boolean delete( String table , String where ) {
		String sql = "DELETE FROM " + table;
		// An empty where deletes every row of the table; where is spliced into the SQL as is, with
		// no parameters, and must not be null.
		if ( where.length() > 0 )
			sql = sql + " where " + where;
		this.database = getWritableDatabase();
		try {
			this.database.execSQL( sql );
			return true;
		} catch ( SQLException e ) {
			// Failure is reported only by the false result; unlike the other methods, nothing is
			// printed here.
			return false;
		}
	}
	
	public final Cursor query( String table , String[] cols , String where ) {
		this.database = getReadableDatabase();
		try {
			// where is raw SQL with no bound arguments; the caller owns the returned cursor and
			// must close it, and null means the query failed.
			return this.database.query( table , cols , where , null , null , null , null );
		} catch ( SQLException e ) {
			e.printStackTrace();
		}
		return null;
	}
}
