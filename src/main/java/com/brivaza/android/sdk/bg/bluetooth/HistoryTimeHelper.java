/*
 * Rewrites a list of timestamped values against a reference time taken from the server and from
 * preferences. computeHistoryTimes asks fetchServerTime for the server clock and takes the later
 * of that and the time stored under the same key in the historyTime preferences. It then replaces
 * each record's date with the midpoint between that date and the reference. Times are whole
 * seconds, parsed and formatted as yyyy-MM-dd HH:mm:ss in the default time zone. The context,
 * preferences and result list are static fields, so concurrent calls share them.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivaza.android.sdk.config.ApiConstants;
import com.brivaza.android.sdk.po.sync.ServerUploader;
import com.brivaza.android.sdk.po.sync.UploadResponse;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.apache.http.conn.ConnectTimeoutException;

public final class HistoryTimeHelper
{
  private static Context appContext;
  private static SharedPreferences prefs;
  private static ArrayList resultList;

  /**
   * Returns the server timestamp when the response code is 100, the device clock in seconds for
   * any other code, and 0 after a connect or socket timeout.
   */
  private static long fetchServerTime(Context paramContext, String paramString)
  {
    long l = 0L;
    String str = ApiConstants.clientKey;
    ServerUploader uploader = new ServerUploader(paramContext);
    try {
      UploadResponse localUploadResponse = uploader.requestTime(paramString, str);
      if ("100".equals(localUploadResponse.getCode())) {
        l = uploader.getTimestamp();
      } else {
        l = new Date(System.currentTimeMillis()).getTime() / 1000L;
      }
    } catch (ConnectTimeoutException localConnectTimeoutException) {
      localConnectTimeoutException.printStackTrace();
    } catch (SocketTimeoutException localSocketTimeoutException) {
      localSocketTimeoutException.printStackTrace();
    }
    return l;
  }

  public static ArrayList computeHistoryTimes(Context paramContext, String paramString, ArrayList paramArrayList)
  {
    appContext = paramContext;
    long latestTime = fetchServerTime(paramContext, paramString);
    prefs = appContext.getSharedPreferences("historyTime", 0);
    long storedTime = prefs.getLong(paramString, 0L);
    // The later of the stored time and the server time is the reference
    if (storedTime > latestTime)
      latestTime = storedTime;
    long referenceTime = latestTime / 1L;
    // A zero reference means the server timed out and nothing was stored; records then keep their
    // original date strings.
    long l4 = 0L;
    resultList = new ArrayList();
    resultList.clear();
    Iterator localIterator = paramArrayList.iterator();
    while (localIterator.hasNext()) {
      TimedValueRecord localTimedValueRecord1 = (TimedValueRecord)localIterator.next();
      String str = localTimedValueRecord1.date;
      int i = localTimedValueRecord1.value;
      long recordTime = parseTime(str);
      // Midpoint with truncation toward zero: with reference 1000, record 1600 gives 1300, record
      // 400 gives 700 and record 1001 gives 1000.
      String str2 = formatTime(Long.valueOf(referenceTime + (recordTime - referenceTime) / 2L));
      TimedValueRecord localTimedValueRecord4;
      if (referenceTime == l4)
        localTimedValueRecord4 = new TimedValueRecord(str, i);
      else
        localTimedValueRecord4 = new TimedValueRecord(str2, i);
      resultList.add(localTimedValueRecord4);
    }
    return resultList;
  }

  private static String formatTime(Long paramLong)
  {
    // Fixed fallback that is returned if formatting throws.
    String str1 = "1987-01-01 00:00:00";
    Date localDate = new Date(paramLong.longValue() * 1000L);
    SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    localSimpleDateFormat.setTimeZone(TimeZone.getDefault());
    try {
      str1 = localSimpleDateFormat.format(localDate);
    } catch (Exception localException) {
      localException.printStackTrace();
    }
    return str1;
  }

  private static long parseTime(String paramString)
  {
    // Unparseable strings yield 0, which the caller turns into about half the reference time.
    long l = 0L;
    SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    localSimpleDateFormat.setTimeZone(TimeZone.getDefault());
    try {
      Date localDate = localSimpleDateFormat.parse(paramString);
      l = localDate.getTime() / 1000L;
    } catch (Exception localException) {
      localException.printStackTrace();
    }
    return l;
  }
}
