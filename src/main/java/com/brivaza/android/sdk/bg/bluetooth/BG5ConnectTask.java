/*
 * Runnable that starts online verification on BG5Control with the stored context and client
 * credentials, but skips the call when the control's verifying flag is already set.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import android.content.Context;

final class BG5ConnectTask implements Runnable
{
  private final String clientSecret;
  private final Context context;
  private final String clientId;
  final BG5Control control;
  
  BG5ConnectTask(BG5Control control,Context context, String clientId, String clientSecret)
  {
    this.control = control;
    this.context = context;
    this.clientId = clientId;
    this.clientSecret = clientSecret;
  }

  public final void run()
  {
    // The flag is read when the task runs, not when it is built.
    if (!this.control.verifying)
    {
      BG5Control.verifyOnline(control, this.context, this.clientId, this.clientSecret);
    }
  }
}
