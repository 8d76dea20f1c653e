/*
 * Reacts to the authorization dialog's OK button by starting an AuthRequestThread, passing on the
 * context, account, key and token captured when the dialog was built.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.Context;
import android.content.DialogInterface;

final class AuthDialogClickListener implements DialogInterface.OnClickListener {
	private final Context context;
	private final String account;
	private final String key;
	private final String token;
	final AuthDialogThread dialogThread;

	AuthDialogClickListener(AuthDialogThread dialogThread, Context context, String account, String key, String token) {
		this.dialogThread = dialogThread;
		this.context = context;
		this.account = account;
		this.key = key;
		this.token = token;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The request runs on a new thread rather than on the dialog's looper thread, and the
		// button index is not checked.
		new AuthRequestThread(this, context, account, key, token).start();
	}
}
