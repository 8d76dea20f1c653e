/*
 * Reads the user's pending TB_BPMeasureResult rows, posts them with the user id and key to
 * "/data/bp", and on success deletes exactly those rows. The class-wide lock in run serializes
 * uploads, and the rowid bound keeps the read and the delete on the same set of rows.
 */
package com.brivaza.android.sdk.bp.data;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.brivaza.android.sdk.po.sync.ServerUploader;
import com.brivaza.android.sdk.po.sync.UploadResponse;

import java.util.ArrayList;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Timer task that uploads the uploader's TB_BPMeasureResult rows and deletes them only after the
 * server answers code "100".
 */
final class BpUploadTask extends TimerTask {

	final BpRecordUploader uploader;

	BpUploadTask(BpRecordUploader uploader) {
		this.uploader = uploader;
	}

	@Override
	public final void run() {
		// One BP upload at a time: a later one waits here, then reads only the rows still stored.
		synchronized (BpUploadTask.class) {
			upload();
		}
	}

	private void upload() {
		try {
			BpRecordDatabase db = new BpRecordDatabase(uploader.context);
			// only the rows there now: one stored meanwhile (the other ABI limb) waits for its own upload
			String[] id = { uploader.userId, DatabaseUtils.stringForQuery(db.database,
					"SELECT ifnull(max(rowid), 0) FROM TB_BPMeasureResult", null) };
			// The bound goes through CAST because every selection argument reaches SQLite as a
			// string, and the comparison with rowid must be numeric.
			Cursor cursor = db.database.query("TB_BPMeasureResult", null,
					"iHealthID = ? AND rowid <= CAST(? AS INTEGER)", id, null, null, null);
			ArrayList rows = ServerUploader.rows(cursor);
			// With no rows nothing is sent and nothing is deleted.
			if (rows.size() > 0) {
				JSONObject body = new JSONObject();
				body.put("UserID", uploader.userId);
				body.put("Key", uploader.key);
				UploadResponse response = new ServerUploader(uploader.context).send(
						ServerUploader.getHost(uploader.context), "/data/bp", body, rows);
				// Any other code, or an exception, leaves the rows for the next upload.
				if ("100".equals(response.getCode())) {
					db.database.delete("TB_BPMeasureResult", "iHealthID = ? AND rowid <= CAST(? AS INTEGER)", id);
				}
			}
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
