/*
 * toText formats one live frame. parseHistoryData filters a history block against the per-MAC
 * "LastSyncTime" entry and then advances that entry. isNewDevice reads the same store, and
 * toSeconds turns the stored text back into seconds. Dates are built and formatted in the default
 * time zone, so a stored entry is only comparable on a device using the same zone.
 */
package com.brivaza.android.sdk.po.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PO3 data helpers. "LastSyncTime" (key: MAC without colons) holds the time of the newest history
 * record already delivered; older records are not delivered again.
 */
public final class PoUtils {

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 实时数据：byte 0 脉率，byte 1 血氧，byte 2 手指状态，均按无符号读。
	 * Gives {"spo2":..,"pulse":..,"status":..}.
	 */
	public static String toText(byte[] data) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Masking with 0xFF reads each byte unsigned. For example, {72, 98, 1} gives spo2 98,
			// pulse 72 and status 1, and a byte of -56 reads as 200. data needs at least 3 bytes.
			jsonObject.put("spo2", data[1] & 0xFF);
			jsonObject.put("pulse", data[0] & 0xFF);
			jsonObject.put("status", data[2] & 0xFF);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * A device is new while it has no "LastSyncTime" entry.
	 */
	public static boolean isNewDevice(Context context, String mac) {
		SharedPreferences sp = context.getSharedPreferences("LastSyncTime",
				Context.MODE_PRIVATE);
		return "".equals(sp.getString(mac, ""));
	}

	/**
	 * 解析一块历史数据。The block is a run of 8-byte records: year-2000, month, day, hour,
	 * minute, second, SpO2, pulse. Records not later than the device's "LastSyncTime" are
	 * dropped; the entry then moves to the newest record delivered. Gives
	 * {"historyData":[{"date":"yyyy-MM-dd HH:mm:ss","spo2":..,"pulse":..}, ...]}. The firmware
	 * version does not change this layout.
	 */
	public static String parseHistoryData(Context context, String mac,
			String firmVersion, Object block) {
		byte[] data = (byte[]) block;
		SharedPreferences sp = context.getSharedPreferences("LastSyncTime",
				Context.MODE_PRIVATE);
		// An entry that parses in neither format gives 0, so every record after the epoch is kept.
		long lastSync = toSeconds(sp.getString(mac, ""));
		long newest = lastSync;
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
		JSONArray array = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		try {
			// Trailing bytes that do not fill a whole 8-byte record are ignored.
			for (int i = 0; i + 8 <= data.length; i += 8) {
				Calendar calendar = Calendar.getInstance();
				// clear() zeroes the milliseconds and other fields left over from now, so the
				// record's time is exact to the second.
				calendar.clear();
				// Calendar months start at 0. For example, bytes 14, 9, 20, 8, 30, 0 give
				// 2014-09-20 08:30:00.
				calendar.set(2000 + (data[i] & 0xFF), (data[i + 1] & 0xFF) - 1,
						data[i + 2] & 0xFF, data[i + 3] & 0xFF,
						data[i + 4] & 0xFF, data[i + 5] & 0xFF);
				long time = calendar.getTimeInMillis() / 1000L;
				// The test uses the stored time, not the time of records accepted earlier in this
				// block, so out-of-order records after lastSync are all kept.
				if (time <= lastSync) {
					continue;
				}
				JSONObject record = new JSONObject();
				record.put("date", format.format(calendar.getTime()));
				record.put("spo2", data[i + 6] & 0xFF);
				record.put("pulse", data[i + 7] & 0xFF);
				array.put(record);
				// newest tracks the latest accepted time even when records arrive out of order.
				if (time > newest) {
					newest = time;
				}
			}
			jsonObject.put("historyData", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The entry is written only when it moves forward; a block with nothing new leaves it as
		// it was.
		if (newest > lastSync) {
			SharedPreferences.Editor edit = sp.edit();
			// Stored in the same seconds format that toSeconds reads back first.
			edit.putString(mac, format.format(new Date(newest * 1000L)));
			// commit writes synchronously, so the next call on this MAC already sees the new
			// value.
			edit.commit();
		}
		return jsonObject.toString();
	}

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss" or a bare date such as the default "2014-9-19" into epoch
	 * seconds; anything else gives 0.
	 */
	private static long toSeconds(String time) {
		try {
			// The full format is tried first, because parsing with the date-only pattern accepts a
			// leading date and drops the time part.
			return new SimpleDateFormat(TIME_FORMAT).parse(time).getTime() / 1000L;
		} catch (ParseException e) {
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(time).getTime() / 1000L;
		} catch (ParseException e) {
			return 0;
		}
	}
}
