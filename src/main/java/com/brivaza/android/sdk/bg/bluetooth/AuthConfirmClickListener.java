/*
 * Handles the OK button of the authorization dialog by starting an AuthorizeThread, so the
 * authorization request runs off the thread that delivers the click.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import android.content.DialogInterface;

final class AuthConfirmClickListener implements
		DialogInterface.OnClickListener {
   final AuthorizationDialogThread thread;
   private final String deviceAddress;
   private final String authCode;
   private final String appKey;

   /**
    * The fourth argument is stored as appKey; AuthorizationDialogThread passes the control's
    * userId here.
    */
   AuthConfirmClickListener(AuthorizationDialogThread paramAuthorizationDialogThread, String paramString1, String paramString2, String paramString3)
   {
     this.thread = paramAuthorizationDialogThread;
     this.deviceAddress = paramString1;
     this.authCode = paramString2;
     this.appKey = paramString3;
   }

   public final void onClick(DialogInterface paramDialogInterface, int paramInt)
   {
     new AuthorizeThread(this, this.deviceAddress, this.authCode, this.appKey).start();
   }
 }
