/*
 * A single-method callback whose implementations are gathered in DisconnectListenerList.
 */
package com.brivaza.android.sdk.bg.listener;

/**
 * ConnectedThread calls this when its socket read fails, with the colon-free MAC and "BG5".
 */
public abstract interface DisconnectListener
{
  public abstract void msgDisconnect(String mac, String type);
}
