/*
 * Runs the shared parse and reports the JSON to the observer first, then inserts one row per entry
 * and starts a DataUploader for the control's mac. Because the observer is called before storage,
 * it gets the data even if the database work fails.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import com.brivaza.android.sdk.am.b.DataUploader;
import com.brivaza.android.sdk.am.b.LocalDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses one AM3S sleep record, passes it to the observer, stores its entries in TB_AM_Sleep under
 * the control's user (the level in Status) and starts an upload.
 */
final class SleepUploadTask extends Thread {
	final AM3SControl control;
	private final byte[] record;

	SleepUploadTask(AM3SControl control, byte[] record) {
		this.control = control;
		this.record = record;
	}

	@Override
	public final void run() {
		JSONArray entries = SleepParseThread.parse(record);
		control.observer.msgSleepData_AM3s(SleepParseThread.toJson(entries));

		// DeviceCode is the device address with every colon removed.
		String deviceCode = control.getDevice().getAddress().replaceAll(":", "");
		LocalDatabase db = new LocalDatabase(control.context);
		// One failing entry skips the rest, but the database is still closed and the upload still
		// starts.
		try {
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = entries.getJSONObject(i);
				String time = entry.getString("time");
				// StartTime is the entry's "time" text turned into seconds by
				// parseDateTimeToSeconds, and Date keeps the text itself.
				db.database.execSQL("INSERT INTO TB_AM_Sleep (StartTime,Date,Status,DeviceCode,iHealthID) VALUES (?,?,?,?,?)",
						new Object[] { AM3SControl.parseDateTimeToSeconds(time), time, entry.getString("level"), deviceCode, control.mac });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();

		new DataUploader(control.context, control.mac).upload();
	}
}
