/*
 * Sends bytes 0 and 89, waits one second, then sets the bottle-inserted flag through
 * setBottleInserted whenever identification_new returns true, whatever the flag was before.
 */
package com.brivaza.android.sdk.bg.audio;

import android.os.SystemClock;

final class StatusThread extends Thread
{
  final BG1Control control;

  StatusThread(BG1Control paramBG1Control)
  {
    this.control = paramBG1Control;
  }

  @Override
  public final void run()
  {
    this.control.newLink.sendCommand((byte)0, (byte)89);
    SystemClock.sleep(1000L);
    if (this.control.identification_new())
      BG1Control.setBottleInserted(this.control, true);
  }
}
