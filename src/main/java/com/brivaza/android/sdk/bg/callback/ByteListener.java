/*
 * Callback that receives a raw byte array from a ByteListenerRegistry notification.
 */
package com.brivaza.android.sdk.bg.callback;

public abstract interface ByteListener
{
  public abstract void msgByte(byte[] paramArrayOfByte);
}
