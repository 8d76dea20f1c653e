/*
 * Static helpers for the clock, the local time zone and result ids. They use the device's default
 * zone and current time.
 */
package com.brivaza.android.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Time helpers shared by the device controls.
 */
public class DateUtils {

	/** Current Unix time in seconds. */
	public static long getTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	/** Data id of a result: device id, value and timestamp. */
	public static String makeDataId(String deviceId, long ts, int value) {
		// This is plain concatenation in the order id, value, time. For example, "A1", 98 and
		// 1400000000 give "A1981400000000".
		return deviceId + value + ts;
	}

	/** Time zone in hours: raw offset, plus the DST saving while daylight time applies. */
	public static float getTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		float dst = tz.getDSTSavings() / 3600000.0F;
		float offset = tz.getRawOffset() / 3600000.0F;
		// For example, a raw offset of 3600000 ms with DST in effect gives 1.0 + 1.0 = 2.0, and
		// 19800000 ms gives 5.5.
		return offset + (tz.inDaylightTime(new Date()) ? dst : 0.0F);
	}

	/** Current local time as "yyyy-MM-dd HH:mm:ss". */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
