/*
 * Sends raw frames and device errors to each attached Interface_Observer_BP3_Bytes in attach
 * order. It iterates a cloned snapshot, so an attach during a callback affects only later calls.
 * There is no detach.
 */
package com.brivaza.android.sdk.bp.observer_bp3;

import android.bluetooth.BluetoothDevice;

import java.util.Enumeration;
import java.util.Vector;

public final class Subject_BP3_Bytes
{
  public Vector observers = new Vector();
  
  private Enumeration enumerateObservers()
  {
    return ((Vector)this.observers.clone()).elements();
  }
  
  public final void attach(Interface_Observer_BP3_Bytes observer)
  {
    this.observers.add(observer);
  }
  
  /**
   * The same array reaches every observer, so an observer that changes it alters what later
   * observers see.
   */
  public final void notifyBytes(byte[] bytes)
  {
    Enumeration enumeration = enumerateObservers();
    while (enumeration.hasMoreElements()) {
      ((Interface_Observer_BP3_Bytes)enumeration.nextElement()).msgByte(bytes);
    }
  }
  
  public final void notifyError(BluetoothDevice device)
  {
    Enumeration enumeration = enumerateObservers();
    while (enumeration.hasMoreElements()) {
      ((Interface_Observer_BP3_Bytes)enumeration.nextElement()).msgErr(device);
    }
  }
}
