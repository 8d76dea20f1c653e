/*
 * A Runnable rather than a Thread, so the caller chooses where it runs. When run, it calls
 * BG1Control.authenticate with the stored context and credentials, but only if the control's busy
 * flag is false at that moment; otherwise it does nothing.
 */
package com.brivaza.android.sdk.bg.audio;

import android.content.Context;

final class VerifyThread
  implements Runnable
{
  final BG1Control control;
  private final Context context;
  private final String clientId;
  private final String clientSecret;

  VerifyThread(BG1Control paramBG1Control, Context paramContext, String paramString1, String paramString2)
  {
    this.control = paramBG1Control;
    this.context = paramContext;
    this.clientId = paramString1;
    this.clientSecret = paramString2;
  }

  @Override
  public final void run()
  {
    if (!this.control.busy)
      BG1Control.authenticate(control, this.context, this.clientId, this.clientSecret);
  }
}
