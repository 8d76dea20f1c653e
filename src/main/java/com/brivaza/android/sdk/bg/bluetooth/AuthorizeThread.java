/*
 * Completes authorization after the user confirms. It fetches a token, then calls
 * AccountStore.authorize with the device address, auth code, app key, the fixed name OpenApiBG and
 * that token, and posts the returned int as the message's what. Any exception instead posts what
 * 8. Both paths reset the control's verifying state.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import android.os.Message;

import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.auth.AuthInfoFetcher;

final class AuthorizeThread extends Thread
{
  final AuthConfirmClickListener parent;
  private final String deviceAddress;
  private final String authCode;
  private final String appKey;

  AuthorizeThread(AuthConfirmClickListener paramAuthConfirmClickListener, String paramString1, String paramString2, String paramString3)
  {
    this.parent = paramAuthConfirmClickListener;
    this.deviceAddress = paramString1;
    this.authCode = paramString2;
    this.appKey = paramString3;
  }

  @Override
  public final void run()
  {
    AuthInfoFetcher localAuthInfoFetcher = new AuthInfoFetcher(this.parent.thread.control.context);
    try {
      String str = localAuthInfoFetcher.getToken();
      int i = AccountStore.authorize(this.parent.thread.control.context, this.deviceAddress, this.authCode, this.appKey, "OpenApiBG", str);
      Message localMessage = new Message();
      localMessage.what = i;
      this.parent.thread.control.handler.sendMessage(localMessage);
      BG5Control.resetVerifying(this.parent.thread.control, false);
      // Returning here keeps the failure message below from following a successful one.
      return; } catch (Exception localException) {
    }
    Message localMessage = new Message();
    localMessage.what = 8;
    this.parent.thread.control.handler.sendMessage(localMessage);
    BG5Control.resetVerifying(this.parent.thread.control, false);
  }
}
