/*
 * Runs when the user cancels the authorization dialog: it posts message code 7 to the control's
 * handler, where ControlHandler clears the authorized flag and reports status 7, then calls
 * BG1Control.resetBusy with false.
 */
package com.brivaza.android.sdk.bg.audio;

import android.content.DialogInterface;
import android.os.Message;

final class AuthCancelListener
	implements DialogInterface.OnCancelListener
{
	final IdentifyThread dialogThread;

	AuthCancelListener(IdentifyThread paramIdentifyThread)
	{
		this.dialogThread = paramIdentifyThread;
	}

	public final void onCancel(DialogInterface paramDialogInterface)
	{
		Message localMessage;
		(localMessage = new Message()).what = 7;
		this.dialogThread.control.handler.sendMessage(localMessage);
		BG1Control.resetBusy(this.dialogThread.control, false);
	}
}
