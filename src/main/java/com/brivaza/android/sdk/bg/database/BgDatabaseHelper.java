/*
 * SQLite helper around a single table, TB_BGResult, in androidBG.sdkDB at schema version 1. The
 * constructor opens a writable database at once, which creates the table on first use. The query,
 * delete and insert methods fetch the database from the helper again before each statement and
 * store it in the public database field. They report SQL failures through a null cursor or a false
 * result. insertRecord writes BgResultRecord objects, putting numeric columns into the statement
 * text and binding text columns.
 */
package com.brivaza.android.sdk.bg.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivaza.android.sdk.bg.model.BgResultRecord;

public final class BgDatabaseHelper extends SQLiteOpenHelper
{
  public SQLiteDatabase database;
  Context context;
  
  public BgDatabaseHelper(Context context)
  {
    super(context, "androidBG.sdkDB", null, 1);
    this.context = context;
    // Opening here runs onCreate on a fresh database, so the table exists before the other methods
    // run; the disk work happens on the calling thread.
    this.database = getWritableDatabase();
  }
  
  public final void onCreate(SQLiteDatabase db)
  {
    createTable(db);
  }
  
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Every version change drops the table first, so stored rows are lost; a false result from
    // dropTable is ignored and createTable still runs.
    dropTable(db);
    createTable(db);
  }
  
  private void createTable(SQLiteDatabase database)
  {
    // SQLite ignores the size arguments in these type names, so they do not limit stored values;
    // IF NOT EXISTS makes a repeat call do nothing.
    String str = "CREATE TABLE IF NOT EXISTS TB_BGResult (ChangeType int(4,0) default 1,LastChangeTime long(25,0),PhoneDataID varchar(128,0),PhoneCreateTime long(25,0),Lat double(64,0) default 0.0,Lon double(64,0) default 0.0,TimeZone float(8,0),BGValue float(16,0) default 60.0,Medication int(4,0) default 0,MTimeType int(4,0) default 1,MeasureType int(4,0) default 0,MeasureTime long(25,0),Note  varchar(128,0),MechineType  varchar(128,0),MechineDeviceID  varchar(128,0),BottleId  varchar(128,0),Sports  int(4,0) default 1,Snacks  int(4,0) default 1,Effective  int(4,0) default 1,iHealthID  varchar(128,0));";
    try
    {
      database.execSQL(str);
    }
    catch (SQLException e)
    {
      // A failure is only printed, so onCreate completes without the table.
      e.printStackTrace();
    }
  }
  
  /**
   * Returns true only when the DROP succeeds; a missing table raises SQLException and gives false.
   */
  private static Boolean dropTable(SQLiteDatabase database)
  {
    Boolean result = Boolean.valueOf(false);
    String str = "DROP TABLE TB_BGResult ; ";
    try
    {
      database.execSQL(str);
      result = Boolean.valueOf(true);
      return result;
    }
    catch (SQLException e)
    {
      return result;
    }
  }
  
  public final Boolean deleteRows(String tableName, String whereClause)
  {
    Boolean result = Boolean.valueOf(false);
    String str = "DELETE FROM  " + tableName;
    // An empty whereClause deletes every row of the table.
    if (whereClause.length() > 0)
      str = str + " where " + whereClause;
    this.database = getWritableDatabase();
    try
    {
      this.database.execSQL(str);
      result = Boolean.valueOf(true);
      return result;
    }
    catch (SQLException e)
    {
      return result;
    }
  }
  
  /**
   * Returns a cursor over all columns of matching rows, or null on SQLException; the caller must
   * close it.
   */
  public final Cursor query(String tableName, String[] projection, String selection)
  {
    this.database = getReadableDatabase();
      try
      {
        return this.database.query(tableName, null, selection, null, null, null, null);
            
      }
      catch (SQLException e)
      {
        e.printStackTrace();
      }
      return null;
  }
  
  public final Boolean insertRecord(String tableName, Object record)
  {
    Boolean result = Boolean.valueOf(false);
    
    // Any other table name inserts nothing and returns false.
    if (tableName.equals("TB_BGResult"))
    {
      String str = "";
      Object[] textValues;
      try
      {
        // Text columns are passed as bound arguments
        str = "insert into TB_BGResult (ChangeType,LastChangeTime,PhoneDataID,PhoneCreateTime,Lat,Lon,TimeZone,BGValue,Medication,MTimeType,MeasureType,MeasureTime,Note,MechineType,MechineDeviceID,BottleId,Sports,Snacks,Effective,iHealthID)VALUES(" + ((BgResultRecord)record).getChangeType() + ", " + ((BgResultRecord)record).getLastChangeTime() + ", ?, " + ((BgResultRecord)record).getPhoneCreateTime() + ", " + ((BgResultRecord)record).getLat() + ", " + ((BgResultRecord)record).getLon() + ", " + ((BgResultRecord)record).getTimeZone() + ", " + ((BgResultRecord)record).getBgValue() + ", " + ((BgResultRecord)record).getMedication() + ", " + ((BgResultRecord)record).getMTimeType() + ", " + ((BgResultRecord)record).getMeasureType() + ", " + ((BgResultRecord)record).getMeasureTime() + ", ?, ?, ?, ?, " + ((BgResultRecord)record).getSports() + ", " + ((BgResultRecord)record).getSnacks() + ", " + ((BgResultRecord)record).getEffective() + ", ?);";
        textValues = new Object[] { String.valueOf(((BgResultRecord)record).getPhoneDataID()), String.valueOf(((BgResultRecord)record).getNote()), String.valueOf(((BgResultRecord)record).getMechineType()), String.valueOf(((BgResultRecord)record).getMechineDeviceID()), String.valueOf(((BgResultRecord)record).getBottleId()), String.valueOf(((BgResultRecord)record).getIHealthID()) };
      }
      catch (Exception e)
      {
        // A record that is not a BgResultRecord fails the cast and returns false without touching
        // the database.
        e.printStackTrace();
        return result;
      }
      this.database = getWritableDatabase();
      try
      {
        // The six placeholders bind, in order, PhoneDataID, Note, MechineType, MechineDeviceID,
        // BottleId and iHealthID.
        this.database.execSQL(str, textValues);
        result = Boolean.valueOf(true);
        return result;
      }
      catch (SQLException e)
      {
        return result;
      }
    
    }
    return result;
  }
}
