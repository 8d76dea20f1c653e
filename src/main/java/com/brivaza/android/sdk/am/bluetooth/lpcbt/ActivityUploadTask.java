/*
 * Parses one activity record with ActivityParseThread and reports it to the observer as JSON
 * before storing anything. It then inserts each parsed entry as one TB_AM_Activity row keyed by
 * the device code and control.mac, and starts a DataUploader for control.mac once the database is
 * closed. The whole sequence runs on this thread, in that order.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import com.brivaza.android.sdk.am.b.DataUploader;
import com.brivaza.android.sdk.am.b.LocalDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses one AM3S activity record, passes it to the observer, stores its entries in
 * TB_AM_Activity under the control's user and starts an upload.
 */
final class ActivityUploadTask extends Thread {
	final AM3SControl control;
	private final byte[] record;
	private final boolean wide;

	ActivityUploadTask(AM3SControl control, byte[] record, boolean wide) {
		this.control = control;
		this.record = record;
		this.wide = wide;
	}

	@Override
	public final void run() {
		JSONArray entries = ActivityParseThread.parse(record, wide);
		// The observer receives the record before any row is written, so it is told even when the
		// inserts below fail.
		control.observer.msgActivityData_AM3s(ActivityParseThread.toJson(entries));

		// The device code is the Bluetooth address with every colon removed.
		String deviceCode = control.getDevice().getAddress().replaceAll(":", "");
		LocalDatabase db = new LocalDatabase(control.context);
		// A missing key or a non-numeric steps or calorie value throws, which ends the loop. Rows
		// already inserted stay, and the database is still closed below.
		try {
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = entries.getJSONObject(i);
				String time = entry.getString("time");
				db.database.execSQL("INSERT INTO TB_AM_Activity (Steps,StartTime,Date,Calories,DeviceCode,iHealthID) VALUES (?,?,?,?,?,?)",
						new Object[] { Integer.parseInt(entry.getString("steps")), AM3SControl.parseDateTimeToSeconds(time), time,
								Double.parseDouble(entry.getString("calorie")), deviceCode, control.mac });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();

		// The upload starts whether or not every insert succeeded.
		new DataUploader(control.context, control.mac).upload();
	}
}
