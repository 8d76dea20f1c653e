/*
 * Date-and-value pair that HistoryTimeHelper reads and creates; its package-visible fields are
 * accessed directly.
 */
package com.brivaza.android.sdk.bg.bluetooth;

public final class TimedValueRecord
{
  String date;
  int value;

  public TimedValueRecord()
  {
  }

  public TimedValueRecord(String paramString, int paramInt)
  {
    this.date = paramString;
    this.value = paramInt;
  }
}
