package com.brivaza.android.sdk.hs.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.brivaza.android.sdk.hs.measure.HsDatabase;
import com.brivaza.android.sdk.po.sync.UploadResponse;
import com.brivaza.android.sdk.hs.measure.HsUploader;

import java.util.ArrayList;
import java.util.TimerTask;

 /**
  * Runs on a Timer thread. It uploads stored scale results for owner.iHealthId and deletes the
  * local copies only after the server confirms the upload.
  */
 final class UploadTask extends TimerTask{
	
	final RecordUploader owner;
	
	UploadTask(RecordUploader parent) {
		owner = parent;
	}
	
	@Override
	public void run() {
		// One scale upload at a time: a later one waits here, then reads only the rows still stored.
		synchronized (UploadTask.class) {
			upload();
		}
	}

	private void upload() {
		RecordUploader tmp_b = owner;
		String[] id = { owner.iHealthId, null };
		ArrayList records;
		boolean success = false;

		// A null record list ends the run. An empty list skips the upload and every later step.
		if ( (records = RecordUploader.getRecords(tmp_b, id)) == null ) return;

		if (records!=null&&records.size()>0) {
		try {
			HsUploader uploader = new HsUploader(owner.context);
			UploadResponse result = uploader.upload(owner.iHealthId, owner.clientId, records, owner.token);
			// Only result code "100" counts as success. If the upload throws, success stays false,
			// so the rows stay in the table for the next run.
			success = ("100".equals(result.getCode())) ? true : false;
			if (owner.debugEnabled) {
				StringBuilder builder = new StringBuilder();
				builder.append("上传结果 = "+success);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

				// Rows are deleted only after a confirmed upload, so a failed upload never loses
				// data.
				if (success) {
					HsDatabase db = new HsDatabase(owner.context);
					// Only the rows read above: a row stored since then stays for the next upload.
					boolean deleted = db.db.delete("TB_HSResult", "iHealthID = ? AND rowid <= CAST(? AS INTEGER)", id) > 0;
					if (owner.debugEnabled) {
						StringBuilder builder = new StringBuilder();
						builder.append("删除结果 = "+deleted);
					}
					if (db.db != null && db.db.isOpen()) {
						db.db.close();
						db.db = null;
					}
					db.close();
				}
			
			if (owner.debugEnabled) {
				SharedPreferences shp = owner.context.getSharedPreferences("brivaza.sdk.author", Context.MODE_PRIVATE);
				String email = shp.getString("email", "");
				String apiName = shp.getString("apiName", "");
				String host = shp.getString("Host", "");
				String accessToken = shp.getString("accessToken", "");
				String refreshToken = shp.getString("refreshToken", "");
				String clientId = shp.getString("client_id", "");
				String clentSecret = shp.getString("client_secret", "");
				StringBuilder builder = new StringBuilder();
				builder.append("email = "+email);
				builder.append("apiName = "+apiName);
				builder.append("Host = "+host);
				builder.append("accessToken = "+accessToken);
				builder.append("refreshToken = "+refreshToken);
				builder.append("client_id = "+clientId);
				builder.append("client_secret = "+clentSecret);
			}
			
			HsDatabase db = new HsDatabase(owner.context);
			// Reads the user's rows again, those stored since the read too. The count is only
			// looked at when debugging.
			Cursor cur = db.query("TB_HSResult", null, "iHealthID=" + DatabaseUtils.sqlEscapeString(owner.iHealthId));
			if (owner.debugEnabled) {
				StringBuilder builder = new StringBuilder();
				builder.append("再取一次验证删除成功 ==> 取得条目数 = "+cur.getCount());
			}
			if (cur != null)
				cur.close();
			db.close();
		}
	}

}
