/*
 * Handles the OK button of the authorization dialog. It keeps the key, secret and token given by
 * AuthorizationDialogThread and, on click, starts a new AuthVerifyThread with them, so the
 * authorization call runs off the dialog's event thread. That thread reaches the control through
 * this listener's owner field.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

import android.content.Context;
import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	final AuthorizationDialogThread owner;

	DialogClickListener(
			AuthorizationDialogThread paramAuthorizationDialogThread,
			Context paramContext, String paramString1, String paramString2,
			String paramString3) {
		this.owner = paramAuthorizationDialogThread;
		this.context = paramContext;
		this.key = paramString1;
		this.secret = paramString2;
		this.token = paramString3;
	}

	private final Context context;
	private final String key;
	private final String secret;
	private final String token;

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		new AuthVerifyThread(this, this.context, this.key, this.secret,
				this.token).start();
	}

}
