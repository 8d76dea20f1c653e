/*
 * Sends raw byte arrays to every observer in its public Vector. It iterates over a clone taken at
 * the start of each call, so list changes made by an observer affect only later calls.
 */
package com.brivaza.android.sdk.bp.observer_bp;

import java.util.Enumeration;
import java.util.Vector;

public final class RawDataSubject
{
  public Vector<RawDataObserver> observers = new Vector<RawDataObserver>();

  @SuppressWarnings("unchecked")
  public final void notifyRawData(byte[] data)
  {
    Enumeration localEnumeration = ((Vector)this.observers.clone()).elements();
    while (localEnumeration.hasMoreElements())
      ((RawDataObserver)localEnumeration.nextElement()).msgRawData(data);
  }
}
