/*
 * Stores one scale result per row of TB_HSResult and serves the rows back to the uploaders. The
 * constructor opens the writable database at once, which runs onCreate on first use. insert binds
 * every MeasureRecord field, while delete and query take their where clause as raw SQL. Each
 * method refreshes db from the helper before using it.
 */
package com.brivaza.android.sdk.hs.measure;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper for the TB_HSResult table in "androidHS.sdkDB", at schema version 1. iHealthID
 * holds the record's firmware field, the id the caller also gives RecordUploader.
 */
public final class HsDatabase extends SQLiteOpenHelper {

    /**
     * RecordUploader reads it directly for its own queries; every method below reassigns it first.
     */
    public SQLiteDatabase db;

    public HsDatabase(Context context) {
        super(context, "androidHS.sdkDB", null, 1);
        this.db = getWritableDatabase();
    }

    public final void onCreate(SQLiteDatabase database) {
        createTable(database);
    }

    /**
     * A version change drops the table, with all rows not yet uploaded, before recreating it.
     */
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS TB_HSResult");
        createTable(database);
    }

    private void createTable(SQLiteDatabase database) {
        try {
            // Index is quoted because INDEX is an SQL keyword; the column is still named plain
            // Index when read from a cursor.
            database.execSQL("CREATE TABLE IF NOT EXISTS TB_HSResult (Nickname varchar(128),AvatarUrl varchar(128),Phone varchar(128),Location varchar(128),Age int,Height int,StartTime long,\"Index\" int,MeasureTime long,MeasureDate varchar(128),CreateTime long,Weight double,BodyFat double,BodyWater float,Muscle float,Bone float,Protein float,VisceralFat float,Calorie float,Score int,Bmr float,SubcutaneousFat float,UpdateTime long,Remark varchar(128),Status int,DeviceMac varchar(128),Model varchar(128),Firmware varchar(128),Unit int,DataType int,iHealthID varchar(128))");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public final Boolean insert(String table, MeasureRecord record) {
        this.db = getWritableDatabase();
        try {
            // The 31 values follow the column list in order; the last repeats getFirmware, so
            // iHealthID and Firmware always match for rows written here.
            this.db.execSQL("INSERT INTO " + table + " (Nickname,AvatarUrl,Phone,Location,Age,Height,StartTime,\"Index\",MeasureTime,MeasureDate,CreateTime,Weight,BodyFat,BodyWater,Muscle,Bone,Protein,VisceralFat,Calorie,Score,Bmr,SubcutaneousFat,UpdateTime,Remark,Status,DeviceMac,Model,Firmware,Unit,DataType,iHealthID) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[] { record.getNickname(), record.getAvatarUrl(), record.getPhone(), record.getLocation(), record.getAge(), record.getHeight(), record.getStartTime(), record.getIndex(), record.getMeasureTime(), record.getMeasureDate(), record.getCreateTime(), record.getWeight(), record.getBodyFat(), record.getBodyWater(), record.getMuscle(), record.getBone(), record.getProtein(), record.getVisceralFat(), record.getCalorie(), record.getScore(), record.getBmr(), record.getSubcutaneousFat(), record.getUpdateTime(), record.getRemark(), record.getStatus(), record.getDeviceMac(), record.getModel(), record.getFirmware(), record.getUnit(), record.getDataType(), record.getFirmware() });
            // Boxed as Boolean; an SQLException is printed and gives false instead of reaching the
            // caller.
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final Boolean delete(String table, String where) {
        String sql = "DELETE FROM " + table;
        // An empty where deletes every row; a null where throws NullPointerException here.
        if (where.length() > 0)
            sql = sql + " where " + where;
        this.db = getWritableDatabase();
        try {
            this.db.execSQL(sql);
            return true;
        } catch (SQLException e) {
            // Unlike insert, a failure here is not printed.
            return false;
        }
    }

    public final Cursor query(String table, String[] cols, String where) {
        this.db = getReadableDatabase();
        try {
            // No selection arguments are passed, so where must be complete SQL; the caller owns
            // and closes the returned cursor, and null means the query failed.
            return this.db.query(table, cols, where, null, null, null, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
