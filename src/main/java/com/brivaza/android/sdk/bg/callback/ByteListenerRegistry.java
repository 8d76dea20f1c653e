/*
 * Holds byte listeners and passes each byte array to all of them in registration order.
 */
package com.brivaza.android.sdk.bg.callback;

import java.util.Enumeration;
import java.util.Vector;

public final class ByteListenerRegistry
{
  private Vector listeners = new Vector();

  public final void addListener(ByteListener paramByteListener)
  {
    this.listeners.add(paramByteListener);
  }

  public final void removeListener(ByteListener paramByteListener) {
    this.listeners.remove(paramByteListener);
  }

  public final void notifyListeners(byte[] paramArrayOfByte) {
    // Iterating a clone lets listeners add or remove themselves during delivery; such changes
    // apply from the next call.
    Enumeration localEnumeration = ((Vector)this.listeners.clone()).elements();
    while (localEnumeration.hasMoreElements())
      ((ByteListener)localEnumeration.nextElement()).msgByte(paramArrayOfByte);
  }
}
