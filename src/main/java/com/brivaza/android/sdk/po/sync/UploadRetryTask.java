package com.brivaza.android.sdk.po.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Timer task that uploads the uploader's pending records and deletes the TB_PO rows it posted only
 * after the server answers code "100".
 */
final class UploadRetryTask extends TimerTask {

	final PoRecordSync uploader;

	UploadRetryTask(PoRecordSync poUploader) {
		uploader = poUploader;
	}

	@Override
	public final void run() {
		// One PO upload at a time: a later one waits here, then reads only the rows still stored.
		synchronized (UploadRetryTask.class) {
			upload();
		}
	}

	private void upload() {
		String[] id = { uploader.iHealthId, null };
		// A null list always ends the run, whether or not debug is set; an empty list also does
		// nothing.
		ArrayList recordList = PoRecordSync.loadPendingRecords(uploader, id);
		if (recordList == null) {
			if(uploader.debug) {
				return;
			}
		} else if(recordList != null && recordList.size() > 0) {
			
			UploadResponse response = null;
			boolean result = false;
			try {
				response = new ServerUploader(uploader.context).upload(uploader.iHealthId, uploader.token, recordList, uploader.host);
				// Any other code, or an exception during upload, leaves result false, so the rows
				// stay for the next run.
				result = "100".equals(response.getCode()) ? true : false;
				
				if(uploader.debug) {
					new StringBuilder("上传结果 = ").append(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (result == true) {// Upload OK
				
				PoDatabase db = new PoDatabase(uploader.context);
				// Removes only the rows read above; a row stored since then stays for the next upload.
				result = db.database.delete("TB_PO", "iHealthID = ? AND rowid <= CAST(? AS INTEGER)", id) > 0;
				if(uploader.debug) {
					new StringBuilder("删除结果 = ").append(result);
				}
				// The handle is closed and set to null before db.close() is called.
				if (db.database != null && db.database.isOpen()) {
					db.database.close();
					db.database = null;
				}
				db.close();
				
			}
			if(uploader.debug){
				SharedPreferences sp = uploader.context.getSharedPreferences("brivaza.sdk.author", Context.MODE_PRIVATE);
				String email = sp.getString("email", "");
				String apiName = sp.getString("apiName", "");
				String host = sp.getString("Host", "");
				String accessToken = sp.getString("accessToken", "");
				String refreshToken = sp.getString("refreshToken", "");
				String clientID = sp.getString("client_id", "");
				String clientSecret = sp.getString("client_secret", "");

				StringBuilder append = new StringBuilder();
				append.append("email = ");
				append.append(email);
				
				append = new StringBuilder();
				append.append("apiName = ");
				append.append(apiName);
				
				append = new StringBuilder();
				append.append("Host = ");
				append.append(host);
				
				append = new StringBuilder();
				append.append("accessToken = ");
				append.append(accessToken);
				
				append = new StringBuilder();
				append.append("refreshToken = ");
				append.append(refreshToken);
				
				append = new StringBuilder();
				append.append("client_id = ");
				append.append(clientID);
				
				append = new StringBuilder();
				append.append("client_secret = ");
				append.append(clientSecret);
			}
			
			
			
			// Reads the rows for the same id again after the delete, those stored since the read
			// too. The count is only used under debug.
			PoDatabase db = new PoDatabase(uploader.context);
			Cursor cursor = db.query("TB_PO", null, "iHealthID=" + DatabaseUtils.sqlEscapeString(uploader.iHealthId));
			if(uploader.debug) {
				new StringBuilder("再取一次验证删除成功 ==> 取得条目数 = ").append(cursor.getCount());
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			
		}
	}
	
}
