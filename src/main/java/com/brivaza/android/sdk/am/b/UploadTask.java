package com.brivaza.android.sdk.am.b;

import android.database.Cursor;

import com.brivaza.android.sdk.po.sync.UploadResponse;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Title: 上传任务(线程)<br>
 */
final class UploadTask extends TimerTask {
	
	/**
	 * Runs on the Timer's thread each time it fires. The five blocks below upload activity,
	 * activity report, sleep, sleep report and daily summary records, in that order. A failed
	 * upload in one block does not stop the later blocks. Every setting used here (context,
	 * iHealthId, appKey and appSecret) is read from this manager on each run.
	 */
	final DataUploader manager;
	
	/**
	 * 构造方法<br>
	 * 
	 * @param manager
	 */
	UploadTask( DataUploader manager ) {
		// Stores the reference as given. A null manager fails only when run() first reads from it.
		this.manager = manager;
	}
	
	/**
	 * A null or empty list skips that kind's whole block, including the delete and the re-query.
	 * Exceptions from building the client or uploading are caught inside each block. An exception
	 * while deleting or re-querying is not caught: it ends the run and skips every later block.
	 */
	@Override
	public final void run() {
		// One AM upload at a time: a later one waits here, then reads only the rows still stored.
		synchronized ( UploadTask.class ) {
			upload();
		}
	}
	
	private void upload() {
		
		{// 运动记录
			
			// 运动记录列表
			String[] id = { manager.iHealthId , null };
			ArrayList <ActivityRecord> list = manager.getActivityRecords( id );
			
			// 检查数据
			if ( list != null && list.size() > 0 ) {
				
				// 是否上传成功
				boolean isSuccess = false;
				// Any exception here leaves isSuccess false, so the local rows stay and are sent
				// again on a later run. This includes a null response making getCode() throw.
				try {
					// A new client is built for every block on every run. Only a response code of
					// exactly "100" counts as success, and a null code compares false.
					UploadClient uploadClient = new UploadClient( manager.context );
					// 上传运动记录
					UploadResponse response = uploadClient.uploadActivity( manager.iHealthId , manager.appKey , list , manager.appSecret );
					// 分析上传结果
					isSuccess = "100".equals( response.getCode() );
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				
				// 删除已上传的记录
				if ( isSuccess ) {
					LocalDatabase db = new LocalDatabase( manager.context );
					// Deletes only the rows read into list (this user's, up to the rowid in id[1]);
					// a row stored since then stays for the next upload.
					db.database.delete( "TB_AM_Activity" , DataUploader.UP_TO , id );
					// The raw handle is closed only while still open and is then set to null, so
					// the field never keeps a closed handle. db.close() still runs afterwards.
					if ( db.database != null && db.database.isOpen() ) {
						db.database.close();
						db.database = null;
					}
					db.close();
				}
				
				// ////////////////////////
				// 再取一次, 验证删除结果
				// ////////////////////////
				LocalDatabase db = new LocalDatabase( manager.context );
				// This re-query runs whenever the list was non-empty, whether or not the upload
				// succeeded. It also counts the rows stored since the read, which stay.
				Cursor c = db.query( "TB_AM_Activity" , null , "iHealthID='" + escapeSql( manager.iHealthId ) + "'" );
				if ( c != null ) {
					c.close();
				}
				db.close();
			}
		}
		
		{// 运动记录统计
			
			// 运动记录统计列表
			String[] id = { manager.iHealthId , null };
			ArrayList <ActivityReportRecord> list = manager.getActivityReportRecords( id );
			
			// 检查数据
			if ( list != null && list.size() > 0 ) {
				
				// 是否上传成功
				boolean isSuccess = false;
				try {
					// Same success rule as the first block: only the code "100" counts, and any
					// exception keeps the rows for the next run.
					UploadClient uploadClient = new UploadClient( manager.context );
					// 上传运动记录统计
					UploadResponse response = uploadClient.uploadActivityReport( manager.iHealthId , manager.appKey , list , manager.appSecret );
					// 分析上传结果
					isSuccess = "100".equals( response.getCode() );
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				
				// 删除已上传的记录
				if ( isSuccess ) {
					LocalDatabase db = new LocalDatabase( manager.context );
					// Removes only the TB_AM_ActivityReport rows read into list.
					db.database.delete( "TB_AM_ActivityReport" , DataUploader.UP_TO , id );
					// Same close order as the first block: raw handle first if open, then
					// db.close().
					if ( db.database != null && db.database.isOpen() ) {
						db.database.close();
						db.database = null;
					}
					db.close();
				}
				
				// ////////////////////////
				// 再取一次, 验证删除结果
				// ////////////////////////
				LocalDatabase db = new LocalDatabase( manager.context );
				// Runs even when the upload failed and nothing was deleted.
				Cursor c = db.query( "TB_AM_ActivityReport" , null , "iHealthID='" + escapeSql( manager.iHealthId ) + "'" );
				if ( c != null ) {
					c.close();
				}
				db.close();
			}
		}
		
		{// 睡眠记录
			
			// 睡眠记录列表
			String[] id = { manager.iHealthId , null };
			ArrayList <SleepRecord> list = manager.getSleepRecords( id );
			
			// 检查数据
			if ( list != null && list.size() > 0 ) {
				
				// 是否上传成功
				boolean isSuccess = false;
				try {
					// A failure here does not affect the sleep report and daily summary blocks
					// that follow.
					UploadClient uploadClient = new UploadClient( manager.context );
					// 上传睡眠记录
					UploadResponse response = uploadClient.uploadSleep( manager.iHealthId , manager.appKey , list , manager.appSecret );
					// 分析上传结果
					isSuccess = "100".equals( response.getCode() );
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				
				// 删除已上传的记录
				if ( isSuccess ) {
					LocalDatabase db = new LocalDatabase( manager.context );
					// Removes only the TB_AM_Sleep rows read into list, only after a "100"
					// response.
					db.database.delete( "TB_AM_Sleep" , DataUploader.UP_TO , id );
					// Closed only when open, then cleared so later code never sees a closed
					// handle.
					if ( db.database != null && db.database.isOpen() ) {
						db.database.close();
						db.database = null;
					}
					db.close();
				}
				
				// ////////////////////////
				// 再取一次, 验证删除结果
				// ////////////////////////
				LocalDatabase db = new LocalDatabase( manager.context );
				// Re-reads all of this user's TB_AM_Sleep rows, those stored since the read too.
				Cursor c = db.query( "TB_AM_Sleep" , null , "iHealthID='" + escapeSql( manager.iHealthId ) + "'" );
				if ( c != null ) {
					c.close();
				}
				db.close();
			}
		}
		
		{// 睡眠统计
			
			// 睡眠统计列表
			String[] id = { manager.iHealthId , null };
			ArrayList <SleepReportRecord> list = manager.getSleepReportRecords( id );
			
			// 检查数据
			if ( list != null && list.size() > 0 ) {
				
				// 是否上传成功
				boolean isSuccess = false;
				try {
					// Only a code of exactly "100" marks success; any other code or an exception
					// keeps the rows.
					UploadClient uploadClient = new UploadClient( manager.context );
					// 上传睡眠统计
					UploadResponse response = uploadClient.uploadSleepReport( manager.iHealthId , manager.appKey , list , manager.appSecret );
					// 分析上传结果
					isSuccess = "100".equals( response.getCode() );
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				
				// 删除已上传的记录
				if ( isSuccess ) {
					LocalDatabase db = new LocalDatabase( manager.context );
					// Removes only the TB_AM_SleepReport rows read into list.
					db.database.delete( "TB_AM_SleepReport" , DataUploader.UP_TO , id );
					// Same close order as above: raw handle first, then db.close().
					if ( db.database != null && db.database.isOpen() ) {
						db.database.close();
						db.database = null;
					}
					db.close();
				}
				
				// ////////////////////////
				// 再取一次, 验证删除结果
				// ////////////////////////
				LocalDatabase db = new LocalDatabase( manager.context );
				// Re-reads all of this user's TB_AM_SleepReport rows, those stored since the read too.
				Cursor c = db.query( "TB_AM_SleepReport" , null , "iHealthID='" + escapeSql( manager.iHealthId ) + "'" );
				if ( c != null ) {
					c.close();
				}
				db.close();
			}
		}
		
		{// 每日统计
			
			// 每日统计列表
			String[] id = { manager.iHealthId , null };
			ArrayList <ActivitySummaryRecord> list = manager.getActivitySummaryRecords( id );
			
			// 检查数据
			if ( list != null && list.size() > 0 ) {
				
				// 是否上传成功
				boolean isSuccess = false;
				try {
					// Last block of the run; a failure here only keeps the summary rows for the
					// next run.
					UploadClient uploadClient = new UploadClient( manager.context );
					// 上传每日统计
					UploadResponse response = uploadClient.uploadActivitySummary( manager.iHealthId , manager.appKey , list , manager.appSecret );
					// 分析上传结果
					isSuccess = "100".equals( response.getCode() );
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				
				// 删除已上传的记录
				if ( isSuccess ) {
					LocalDatabase db = new LocalDatabase( manager.context );
					// Removes only the TB_AM_ActivitySummary rows read into list.
					db.database.delete( "TB_AM_ActivitySummary" , DataUploader.UP_TO , id );
					// Closed only when open, then cleared before db.close().
					if ( db.database != null && db.database.isOpen() ) {
						db.database.close();
						db.database = null;
					}
					db.close();
				}
				
				// ////////////////////////
				// 再取一次, 验证删除结果
				// ////////////////////////
				LocalDatabase db = new LocalDatabase( manager.context );
				// Runs whenever the list was non-empty, regardless of the upload result.
				Cursor c = db.query( "TB_AM_ActivitySummary" , null , "iHealthID='" + escapeSql( manager.iHealthId ) + "'" );
				if ( c != null ) {
					c.close();
				}
				db.close();
			}
		}
		
	}
	
	/**
	 * 转义 SQL 字符串常量中的单引号
	 */
	private static String escapeSql( Object value ) {
		// Doubles each single quote so the value stays inside a quoted literal, for example a'b
		// becomes a''b. A null value becomes the text "null", which then matches only rows whose
		// iHealthID is that text.
		return String.valueOf( value ).replace( "'" , "''" );
	}
}
