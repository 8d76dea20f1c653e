/*
 * Delivers connect and disconnect notices to each attached Interface_Observer_CommMsg_BP in attach
 * order. It iterates a cloned snapshot, so attaching during a callback affects only later notices.
 */
package com.brivaza.android.sdk.bp.observer_comm;

import java.util.Enumeration;
import java.util.Vector;

public final class Subject_CommMsg_BP
{
  /**
   * Observers are only ever added, never removed, and attaching one twice doubles its notices.
   */
  private Vector observers = new Vector();
  
  private Enumeration enumerateObservers()
  {
    return ((Vector)this.observers.clone()).elements();
  }
  
  public final void attach(Interface_Observer_CommMsg_BP observer)
  {
    this.observers.add(observer);
  }
  
  public final void notifyConnect(String deviceId, String deviceInfo)
  {
    Enumeration enumeration = enumerateObservers();
    while (enumeration.hasMoreElements()) {
      ((Interface_Observer_CommMsg_BP)enumeration.nextElement()).msgDeviceConnect_Bp(deviceId, deviceInfo);
    }
  }
  
  public final void notifyDisconnect(String deviceId, String deviceInfo)
  {
    Enumeration enumeration = enumerateObservers();
    while (enumeration.hasMoreElements()) {
      ((Interface_Observer_CommMsg_BP)enumeration.nextElement()).msgDeviceDisconnect_Bp(deviceId, deviceInfo);
    }
  }
}
