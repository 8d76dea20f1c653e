/*
 * Stores listeners in a Vector with no removal and no duplicate check. Callers walk elements() and
 * call each listener in insertion order.
 */
package com.brivaza.android.sdk.bg.listener;

import java.util.Enumeration;
import java.util.Vector;

public final class MessageListenerList
{
  private Vector listeners = new Vector();

  public final void add(MessageListener paramMessageListener)
  {
    this.listeners.add(paramMessageListener);
  }

  // Iterates a snapshot, so adding listeners during a dispatch does not affect this round.
  public final Enumeration elements() {
    return ((Vector)this.listeners.clone()).elements();
  }
}
