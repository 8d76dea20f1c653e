/*
 * TimerTask whose every run calls linkHold on the BG5Control it was built with.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import java.util.TimerTask;

final class BG5TimerTask extends TimerTask
{
  BG5TimerTask(BG5Control control)
  {
    this.control = control;
  }
  final BG5Control control;
  public final void run()
  {
    this.control.linkHold();
  }
}
