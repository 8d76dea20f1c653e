/*
 * Turns cancellation of the authorization dialog into message code 7 on the control's uiHandler.
 * The message carries no data and no object.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import android.content.DialogInterface;
import android.os.Message;

final class AuthDialogCancelListener implements DialogInterface.OnCancelListener
{
	final AuthInfoDialogThread owner;
	
	AuthDialogCancelListener(AuthInfoDialogThread owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) 
	{
		Message msg = new Message();
		msg.what = 7;
		this.owner.control.uiHandler.sendMessage(msg);
	}
}
