/*
 * Completes authorization after the user confirms the dialog. It obtains a token, then calls
 * AccountStore.authorize with the client credentials, the key and the fixed API name "OpenApiBG".
 * It posts the returned value as the message code to the control's handler, where ControlHandler
 * maps it to status and preference changes. On any exception it posts code 8 instead, and both
 * paths end by calling resetBusy with false.
 */
package com.brivaza.android.sdk.bg.audio;

import android.os.Message;

import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.auth.AuthInfoFetcher;

final class RegisterThread extends Thread
{
  private final String clientId;
  private final String clientSecret;
  private final String clientKey;
  final AuthClickListener clickListener;

  RegisterThread(AuthClickListener paramAuthClickListener, String paramString1, String paramString2, String paramString3)
  {
    this.clickListener = paramAuthClickListener;
    this.clientId = paramString1;
    this.clientSecret = paramString2;
    this.clientKey = paramString3;
  }

  @Override
  public final void run()
  {
    AuthInfoFetcher localAuthInfoFetcher = new AuthInfoFetcher(this.clickListener.dialogThread.control.context);
    try
    {
      // If getting the token fails, authorize is skipped and the catch posts code 8.
      String str1 = localAuthInfoFetcher.getToken();
      BG1Control localBG1 = this.clickListener.dialogThread.control;

      int i = AccountStore.authorize(localBG1.context, this.clientId, this.clientSecret, this.clientKey, "OpenApiBG", str1);
      Message localMessage1;
      (localMessage1 = new Message()).what = i;
      BG1Control localBG2 = this.clickListener.dialogThread.control;

      localBG2.handler.sendMessage(localMessage1);

      BG1Control localBG3 = this.clickListener.dialogThread.control;
      BG1Control.resetBusy(localBG3, false);
    }
    catch (Exception localException)
    {
      Message localMessage4;
      (localMessage4 = new Message()).what = 8;
      BG1Control localBG4 = this.clickListener.dialogThread.control;

      localBG4.handler.sendMessage(localMessage4);
      BG1Control.resetBusy(localBG4, false);
    }
  }
}
