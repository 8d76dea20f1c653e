/*
 * Turns one raw activity record into JSON and delivers it to the control's observer on a separate
 * thread. parse decodes the bytes, toJson wraps the resulting array, and run chains the two, using
 * only the narrow entry form.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one activity record and passes it to the observer as {"activity":[...]}.
 */
final class ActivityParseThread extends Thread {
	final AM3Control control;
	private final byte[] record;

	ActivityParseThread(AM3Control control, byte[] record) {
		this.control = control;
		this.record = record;
	}

	/**
	 * A record is the header's date (yy, M, d) followed by fixed-size entries: hour, minute, steps
	 * (2 bytes big-endian, 4 when wide) and calories (2 bytes big-endian). Trailing bytes that do
	 * not fill a whole entry are ignored. Times read "20yy-M-d H:m", as in the stage report.
	 */
	static JSONArray parse(byte[] record, boolean wide) {
		JSONArray entries = new JSONArray();
		// With 3 header bytes, a 15-byte narrow record holds two entries, while a 14-byte one
		// holds one entry and leaves its last 5 bytes unread.
		int length = wide ? 8 : 6;
		if (record == null || record.length < 3)
			return entries;
		// For header bytes 24, 3, 7 the day reads "2024-3-7"; the parts are not zero-padded.
		String day = "20" + (record[0] & 0xFF) + "-" + (record[1] & 0xFF) + "-" + (record[2] & 0xFF);
		for (int i = 3; i + length <= record.length; i += length) {
			int steps;
			int calorie;
			if (wide) {
				steps = (record[i + 2] & 0xFF) * 256 * 256 * 256 + (record[i + 3] & 0xFF) * 256 * 256 + (record[i + 4] & 0xFF) * 256 + (record[i + 5] & 0xFF);
				calorie = (record[i + 6] & 0xFF) * 256 + (record[i + 7] & 0xFF);
			} else {
				// The narrow entry 9, 30, 0x01, 0x2C, 0x00, 0x32 gives time "2024-3-7 9:30", steps
				// 300 and calorie 50, all stored as strings.
				steps = (record[i + 2] & 0xFF) * 256 + (record[i + 3] & 0xFF);
				calorie = (record[i + 4] & 0xFF) * 256 + (record[i + 5] & 0xFF);
			}
			JSONObject entry = new JSONObject();
			try {
				entry.put("time", day + " " + (record[i] & 0xFF) + ":" + (record[i + 1] & 0xFF));
				entry.put("steps", steps + "");
				entry.put("calorie", calorie + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			entries.put(entry);
		}
		return entries;
	}

	/**
	 * putOpt with a null array would leave out the key, but parse never returns null, so the
	 * result is always {"activity":[...]}, possibly with an empty array.
	 */
	static String toJson(JSONArray entries) {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("activity", entries);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	public final void run() {
		control.observer.msgActivityData_AM3(toJson(parse(record, false)));
	}
}
