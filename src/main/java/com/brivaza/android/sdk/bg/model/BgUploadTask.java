/*
 * Takes a class-wide lock, notes the highest rowid, and reads this user's rows up to it. It sends
 * those rows with the user id and the client id and access token from the "brivaza.sdk.author"
 * preferences. On "100" it deletes exactly that same rowid range.
 */
package com.brivaza.android.sdk.bg.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.brivaza.android.sdk.bg.database.BgDatabaseHelper;
import com.brivaza.android.sdk.po.sync.ServerUploader;
import com.brivaza.android.sdk.po.sync.UploadResponse;

import java.util.ArrayList;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Timer task that uploads the uploader's TB_BGResult rows and deletes them only after the server
 * answers code "100".
 */
final class BgUploadTask extends TimerTask {

	final BgResultUploader uploader;

	BgUploadTask(BgResultUploader uploader) {
		this.uploader = uploader;
	}

	@Override
	public final void run() {
		// One BG upload at a time: a later one waits here, then reads only the rows still stored.
		synchronized (BgUploadTask.class) {
			upload();
		}
	}

	private void upload() {
		try {
			BgDatabaseHelper db = new BgDatabaseHelper(uploader.context);
			// only the rows there now: one stored meanwhile waits for the next upload
			String[] id = { uploader.userId, DatabaseUtils.stringForQuery(db.database,
					"SELECT ifnull(max(rowid), 0) FROM TB_BGResult", null) };
			// The bound arrives as text from stringForQuery. Without the CAST, SQLite ranks every
			// integer below any text, so every row would match. With a max of 42, rows up to 42
			// are selected, and a row 43 inserted during the send survives the delete. An empty
			// table gives 0 and matches nothing.
			Cursor cursor = db.database.query("TB_BGResult", null,
					"iHealthID = ? AND rowid <= CAST(? AS INTEGER)", id, null, null, null);
			ArrayList rows = ServerUploader.rows(cursor);
			// An empty selection sends nothing and deletes nothing.
			if (rows.size() > 0) {
				SharedPreferences sp = uploader.context.getSharedPreferences("brivaza.sdk.author",
						Context.MODE_PRIVATE);
				JSONObject body = new JSONObject();
				body.put("UserID", uploader.userId);
				// Missing preferences send empty strings rather than failing.
				body.put("ClientID", sp.getString("client_id", ""));
				body.put("AccessToken", sp.getString("accessToken", ""));
				UploadResponse response = new ServerUploader(uploader.context).send(
						ServerUploader.getHost(uploader.context), "/data/bg", body, rows);
				// Any other code, or an exception, leaves the rows for the next upload.
				if ("100".equals(response.getCode())) {
					// The same id array is reused, so only the rows that were sent can be deleted.
					db.database.delete("TB_BGResult", "iHealthID = ? AND rowid <= CAST(? AS INTEGER)", id);
				}
			}
			db.close();
		} catch (Exception e) {
			// A failure anywhere is only printed, and the rows stay stored.
			e.printStackTrace();
		}
	}
}
