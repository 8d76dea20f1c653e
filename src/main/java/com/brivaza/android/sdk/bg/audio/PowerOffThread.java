/*
 * Waits one second and then, only if bottleInserted is still false, calls identification_new; when
 * that returns true, it sets the flag through setBottleInserted.
 */
package com.brivaza.android.sdk.bg.audio;

import android.os.SystemClock;

final class PowerOffThread extends Thread
{
  final BG1Control control;

  PowerOffThread(BG1Control paramBG1Control)
  {
    this.control = paramBG1Control;
  }

  @Override
  public final void run()
  {
    SystemClock.sleep(1000L);
    if (!this.control.bottleInserted && this.control.identification_new())
      BG1Control.setBottleInserted(this.control, true);
  }
}
