/*
 * Mutable date-and-value pair that JsonBuilder fills from string pairs and reads back when writing
 * JSON entries.
 */
package com.brivaza.android.sdk.bg.bluetooth;

public final class TimedValue
{
  String date;
  int value;

  public final String getDate()
  {
    return this.date;
  }

  public final int getValue() {
    return this.value;
  }

  public final void setDate(String paramString) {
    this.date = paramString;
  }

  public final void setValue(int paramInt) {
    this.value = paramInt;
  }
}
