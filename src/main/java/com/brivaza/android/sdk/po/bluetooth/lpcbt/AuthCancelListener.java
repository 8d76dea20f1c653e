/*
 * Handles cancelling the authorization dialog: it reports user status 7 through the owning
 * control's observer and clears that control's connecting flag.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.DialogInterface;

final class AuthCancelListener implements DialogInterface.OnCancelListener {
	final AuthDialogThread dialogThread;

	AuthCancelListener(AuthDialogThread dialogThread) {
		this.dialogThread = dialogThread;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialogThread.control.observer.msgUserStatus(7);
		dialogThread.control.setConnecting(false);
	}
}
