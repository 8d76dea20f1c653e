/*
 * Listener contract for connect and disconnect notices, each carrying a device id and an info
 * string.
 */
package com.brivaza.android.sdk.bp.observer_comm;

public abstract interface Interface_Observer_CommMsg_BP
{
  public abstract void msgDeviceConnect_Bp(String deviceId, String deviceInfo);
  
  public abstract void msgDeviceDisconnect_Bp(String deviceId, String deviceInfo);
}
