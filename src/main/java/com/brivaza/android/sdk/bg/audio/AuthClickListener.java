/*
 * Handles the OK button of the dialog built by IdentifyThread by starting a RegisterThread with
 * the client id, secret and key captured when the dialog was built, so the network registration
 * runs off the dialog's looper thread.
 */
package com.brivaza.android.sdk.bg.audio;

import android.content.DialogInterface;

final class AuthClickListener
	implements DialogInterface.OnClickListener
{
	private final String clientId;
	private final String clientSecret;
	private final String clientKey;
	/**
	 * Kept package-visible so RegisterThread can reach the control through dialogThread.control.
	 */
	final IdentifyThread dialogThread;

	AuthClickListener(IdentifyThread paramIdentifyThread, String paramString1, String paramString2, String paramString3)
	{
		this.dialogThread = paramIdentifyThread;
		this.clientId = paramString1;
		this.clientSecret = paramString2;
		this.clientKey = paramString3;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		(new RegisterThread(this, this.clientId, this.clientSecret, this.clientKey)).start();
	}
}
