/*
 * Handles cancelling the authorization dialog by reporting status 7 to the control's observer and
 * clearing verifying, so that a later verify call can start again.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final AuthorizationDialogThread owner;

	DialogCancelListener(
			AuthorizationDialogThread paramAuthorizationDialogThread) {
		this.owner = paramAuthorizationDialogThread;
	}

	@Override
	public final void onCancel(DialogInterface arg0) {
		// 用户取消授权对话框
		this.owner.control.observer.msgUserStatus(7);
		this.owner.control.verifying = false;
	}
}
