package com.brivaza.android.sdk.hs.upload;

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
		String[] id = { owner.iHealthId, null };
		ArrayList records;
		boolean success = false;

		// A null record list ends the run. An empty list skips the upload and every later step.
		if ( (records = RecordUploader.getRecords(owner, id)) == null ) return;

		if (records!=null&&records.size()>0) {
		try {
			HsUploader uploader = new HsUploader(owner.context);
			UploadResponse result = uploader.upload(owner.iHealthId, owner.clientId, records, owner.token);
			// Only result code "100" counts as success. If the upload throws, success stays false,
			// so the rows stay in the table for the next run.
			success = ("100".equals(result.getCode())) ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}

				// Rows are deleted only after a confirmed upload, so a failed upload never loses
				// data.
				if (success) {
					HsDatabase db = new HsDatabase(owner.context);
					// Only the rows read above: a row stored since then stays for the next upload.
					db.db.delete("TB_HSResult", "iHealthID = ? AND rowid <= CAST(? AS INTEGER)", id);
					if (db.db != null && db.db.isOpen()) {
						db.db.close();
						db.db = null;
					}
					db.close();
				}
			
			HsDatabase db = new HsDatabase(owner.context);
			// Reads the user's rows again, those stored since the read too.
			Cursor cur = db.query("TB_HSResult", null, "iHealthID=" + DatabaseUtils.sqlEscapeString(owner.iHealthId));
			if (cur != null)
				cur.close();
			db.close();
		}
	}

}
