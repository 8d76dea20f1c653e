/*
 * Turns one raw sleep record into JSON and hands it to the AM3 observer on a worker thread. parse
 * builds the entry array and toJson wraps it under "sleep". Both are static, so SleepUploadTask
 * reuses them for AM3S.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one sleep record and passes it to the observer as {"sleep":[...]}.
 */
final class SleepParseThread extends Thread {
	final AM3Control control;
	private final byte[] record;

	SleepParseThread(AM3Control control, byte[] record) {
		this.control = control;
		this.record = record;
	}

	/**
	 * A record is the header's date (yy, M, d) followed by 3-byte entries: hour, minute and the
	 * sleep level. Trailing bytes that do not fill a whole entry are ignored.
	 */
	static JSONArray parse(byte[] record) {
		JSONArray entries = new JSONArray();
		// A null record, or one shorter than the date, gives an empty array, and toJson then
		// yields {"sleep":[]}.
		if (record == null || record.length < 3)
			return entries;
		// Each byte is read unsigned and printed without zero padding, so 5 prints as "5", not
		// "05".
		String day = "20" + (record[0] & 0xFF) + "-" + (record[1] & 0xFF) + "-" + (record[2] & 0xFF);
		// The bound i + 3 <= length stops before a partial entry. For length 10, entries start at
		// 3 and 6, and byte 9 is ignored.
		for (int i = 3; i + 3 <= record.length; i += 3) {
			JSONObject entry = new JSONObject();
			try {
				// Hour and minute are unpadded as well, so 7 and 5 give "7:5".
				entry.put("time", day + " " + (record[i] & 0xFF) + ":" + (record[i + 1] & 0xFF));
				entry.put("level", (record[i + 2] & 0xFF) + "");
			} catch (JSONException e) {
				// A failed put still adds the partly filled entry.
				e.printStackTrace();
			}
			entries.put(entry);
		}
		return entries;
	}

	static String toJson(JSONArray entries) {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("sleep", entries);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	public final void run() {
		control.observer.msgSleepData_AM3(toJson(parse(record)));
	}
}
