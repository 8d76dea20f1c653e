package com.brivaza.android.sdk.po.sync;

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
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (result == true) {// Upload OK
				
				PoDatabase db = new PoDatabase(uploader.context);
				// Removes only the rows read above; a row stored since then stays for the next upload.
				db.database.delete("TB_PO", "iHealthID = ? AND rowid <= CAST(? AS INTEGER)", id);
				// The handle is closed and set to null before db.close() is called.
				if (db.database != null && db.database.isOpen()) {
					db.database.close();
					db.database = null;
				}
				db.close();
				
			}
			
			// Reads the rows for the same id again after the delete, those stored since the read
			// too.
			PoDatabase db = new PoDatabase(uploader.context);
			Cursor cursor = db.query("TB_PO", null, "iHealthID=" + DatabaseUtils.sqlEscapeString(uploader.iHealthId));
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			
		}
	}
	
}
