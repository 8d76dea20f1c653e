/*
 * Handles cancellation of the authorization dialog by broadcasting result code 7 through the
 * owning Hs4sControl's context and clearing its verifying flag. identified is left unchanged, so
 * measurement stays blocked if it was false.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.content.DialogInterface;
import android.content.Intent;

final class VerifyCancelListener implements DialogInterface.OnCancelListener {
	final Hs4sAuthDialogThread task;

	VerifyCancelListener(Hs4sAuthDialogThread task) {
		this.task = task;
	}

	public final void onCancel(DialogInterface dialog) {
		this.task.control.broadcastIntent = new Intent(Hs4sControl.MSG_HS4S_USER_DATA);
		this.task.control.broadcastIntent.putExtra(
				Hs4sControl.MSG_HS4S_USER_DATA_EXTRA, 7);
		this.task.control.context.sendBroadcast(this.task.control.broadcastIntent);
		this.task.control.verifying = false;
	}
}
