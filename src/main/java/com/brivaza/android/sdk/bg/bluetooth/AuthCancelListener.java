/*
 * When the authorization dialog is cancelled, posts a message with what 7 to the owning control's
 * handler and then clears the control's verifying state through BG5Control.resetVerifying.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import android.content.DialogInterface;
import android.os.Message;

final class AuthCancelListener
  implements DialogInterface.OnCancelListener
{
  final AuthorizationDialogThread parent;

  AuthCancelListener(AuthorizationDialogThread paramAuthorizationDialogThread)
  {
    this.parent = paramAuthorizationDialogThread;
  }

  public final void onCancel(DialogInterface paramDialogInterface) {
    Message localMessage = new Message();
    localMessage.what = 7;
    this.parent.control.handler.sendMessage(localMessage);
    BG5Control.resetVerifying(this.parent.control, false);
  }
}
