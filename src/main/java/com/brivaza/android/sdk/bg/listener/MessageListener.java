/*
 * Implementations must supply all eight methods, since none has a body. Which one is called
 * depends only on the frame, as described above.
 */
package com.brivaza.android.sdk.bg.listener;

/**
 * BG5 frames from ConnectedThread: msgXX gets an event frame (byte 1 = 7) by its byte 5, msgEE the
 * whole read buffer of a reply that starts with "AT".
 */
public abstract interface MessageListener
{
  public abstract void msg39(byte[] data);

  public abstract void msg3A(byte[] data);

  public abstract void msg33(byte[] data);

  public abstract void msg34(byte[] data);

  public abstract void msg35(byte[] data);

  public abstract void msg36(byte[] data);

  public abstract void msg2C(byte[] data);

  public abstract void msgEE(byte[] data);
}
