/*
 * Appends timestamped lines to a per-day text file in the root of external storage. error and info
 * pass a level letter to writeLog. writeLog formats the date-time, level, tag and message,
 * separated by four spaces, and appends the line to that day's file. Every call opens, writes and
 * closes the file, and IO errors are only printed.
 */
package com.brivaza.android.sdk.bp.log;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Logger {
	private static Boolean debugEnabled = false;
	private static Boolean enabled = true;
	
	// 输出日志的文字权限
	private static char level = 'e';
	
	/**
	 * Computed once at class load: the external storage root path followed by a slash.
	 */
	private static String logDir = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath())).append("/").toString();
	private static int fileIndex = 1;
	private static String logFileName = "Log.txt";
	private static SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	/**
	 * 错误日志
	 * 
	 * @param clazz
	 * @param msg
	 */
	public static void error(String clazz, String msg) {
		writeLog(clazz, msg, 'e');
	}			

	/**
	 * 信息日志
	 * 
	 * @param clazz
	 * @param msg
	 */
	public static void info(String clazz, String msg) {
		writeLog(clazz, msg, 'i');
	}

	/**
	 * 输出日志到文件
	 * 
	 * @param clazz
	 * @param msg
	 * @param logLevel
	 */
	private static void writeLog(final String clazz, String msg, char logLevel) {
		if ('e' == logLevel && ('e' == level || 'v' == level)) { // 輸出錯誤資訊
		} else if ('w' == logLevel && ('w' == level || 'v' == level)) {
		} else if ('d' == logLevel && ('d' == level || 'v' == level)) {
		} else if ('i' == logLevel && 'v' == level) {
		}

		final String fclazz = clazz;
		final String fmsg = msg;
		final String flevel = String.valueOf(logLevel);

		Date now = new Date();

		String dateStr = dateFormat.format(now);
		String datetimeStr = timeFormat.format(now);

		// For example, info("usb", "x") writes the current date-time, then "i", "usb" and "x",
		// each separated by four spaces.
		final String logstr = new StringBuilder(String.valueOf(datetimeStr)).append("    ").append(flevel).append(
				"    ").append(fclazz).append("    ").append(fmsg).toString();

		// The file name is the yyyy-MM-dd date with Log.txt appended directly after it, so each
		// day gets its own file in logDir.
		File f = new File(logDir, new StringBuilder(String.valueOf(dateStr)).append(logFileName).toString());

		try {
			// Passing true opens the file in append mode, so earlier lines are kept. The file is
			// created if it does not exist.
			FileWriter fw = new FileWriter(f, true);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(logstr);
			bw.newLine();
			// Closing the BufferedWriter flushes the line into fw and closes it.
			bw.close();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
