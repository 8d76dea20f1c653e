/*
 * Fetches authorization details for a device on a background thread and shows them in a confirm
 * dialog. On success the dialog text is the result's header, then a fixed authorization line, then
 * one name and value pair per item. Confirming hands off to AuthConfirmClickListener and
 * cancelling to AuthCancelListener. On any failure it posts what 8 to the control's handler,
 * resets verifying and shows nothing.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.brivaza.android.sdk.auth.AuthInfoFetcher;
import com.brivaza.android.sdk.auth.AuthInfoResult;
import com.brivaza.android.sdk.auth.AuthItem;

import java.util.ArrayList;

final class AuthorizationDialogThread extends Thread {
	final BG5Control control;
	private final String deviceAddress;
	private final String authCode;
	private final Context context;

	AuthorizationDialogThread(BG5Control control, String str, String str2,
			Context paramContext) {
		this.control = control;
		this.deviceAddress = str;
		this.authCode = str2;
		this.context = paramContext;
	}

	@Override
	public final void run() {
		String userId = this.control.userId;
		AuthInfoFetcher localAuthInfoFetcher = new AuthInfoFetcher(
				this.control.context);
		AuthInfoResult localAuthInfoResult = null;
		// Example: header H and one item named A with value 1 give H, then Authorization : and a
		// newline, then A:, a newline, 1 and a newline.
		String authText = "";
		Message localMessage;
		try {
			localAuthInfoResult = localAuthInfoFetcher.fetchAuthInfo(
					this.deviceAddress, this.authCode);
			ArrayList localArrayList = localAuthInfoResult.getItems();
			if ((localArrayList.size() > 0) && (localArrayList != null)) {
				for (int i = 0; i < localArrayList.size(); i++) {
					AuthItem localAuthItem = (AuthItem) localArrayList.get(i);
					authText = new StringBuilder(String.valueOf(authText))
							.append(localAuthItem.getName()).append(":\n")
							.append(localAuthItem.getValue()).append("\n")
							.toString();
				}
			}
			authText = new StringBuilder(String.valueOf(localAuthInfoResult
					.getHeader())).append("Authorization : \n")
					.append(authText).toString();
		} catch (Exception localException) {
			localMessage = new Message();
			localMessage.what = 8;
			this.control.handler.sendMessage(localMessage);
			BG5Control.resetVerifying(this.control, false);
			localAuthInfoResult = null;
		}
		// Nothing to show when the authorization info could not be fetched or read
		if (localAuthInfoResult == null) {
			return;
		}
		// A Looper must exist on this non-UI thread before the dialog is built, and loop() then
		// keeps the thread running to deliver the dialog's button and cancel callbacks.
		Looper.prepare();

		new AlertDialog.Builder(this.context)
				.setTitle(localAuthInfoResult.getTitle())
				.setMessage(authText)

				.setPositiveButton(
						"OK",
						new AuthConfirmClickListener(this, this.deviceAddress,
								this.authCode, userId))

				.setOnCancelListener(new AuthCancelListener(this)).show();
		Looper.loop();
	}
}
