/*
 * Fetches the authorization text for a key and secret on a background thread and shows it in a
 * dialog. The dialog's OK button starts AuthVerifyThread, and cancelling it reports status 7
 * through DialogCancelListener. The control's unit id is carried along as the token for the later
 * authorization call. A failed fetch reports status 8: with no result at all it clears verifying
 * and stops, otherwise the dialog still appears with whatever text was built.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.brivaza.android.sdk.auth.AuthInfoFetcher;
import com.brivaza.android.sdk.auth.AuthInfoResult;
import com.brivaza.android.sdk.auth.AuthItem;

import java.util.ArrayList;

final class AuthorizationDialogThread extends Thread {
	final HS4Control control;

	AuthorizationDialogThread(HS4Control paramHS4Control,
			Context paramContext, String paramString1, String paramString2) {
		super();
		this.control = paramHS4Control;
		this.context = paramContext;
		this.key = paramString1;
		this.secret = paramString2;
	}

	private final Context context;
	private final String key;
	private final String secret;

	@Override
	public final void run() {
		String token = this.control.unitId;
		AuthInfoFetcher authInfoFetcher = new AuthInfoFetcher(this.context);
		AuthInfoResult authInfoResult = null;
		String authInfo = "";
		try {
			authInfoResult = authInfoFetcher.fetchAuthInfo(this.key, this.secret);
			ArrayList<AuthItem> authItems = authInfoResult.getItems();

			if ((authItems != null) && (authItems.size() > 0))
				for (int i = 0; i < authItems.size(); i++) {
					AuthItem authItem = (AuthItem) authItems.get(i);
					authInfo = authInfo + authItem.getName() + ":" + "\n"
							+ authItem.getValue() + "\n";
				}
			// The header comes first, then the label line, then each item as its name and a colon
			// on one line and its value on the next. For one item named a with value 1, the text
			// is the header followed by "Authorization : \na:\n1\n".
			authInfo = authInfoResult.getHeader() + "Authorization : " + "\n"
					+ authInfo;
		} catch (Exception paramException) {
			this.control.observer.msgUserStatus(8);
			if (authInfoResult == null) {
				this.control.verifying = false;
				return;
			}
		}
		// This thread has no Looper, so one is prepared to show the dialog. loop() then blocks
		// here to dispatch the dialog's events, until the dialog is dismissed (OK or cancel).
		Looper.prepare();
		new AlertDialog.Builder(context)
				.setTitle(authInfoResult.getTitle())
				.setMessage(authInfo)
				.setPositiveButton("OK",
						new DialogClickListener(this, this.context, this.key,
								this.secret, token))
				.setOnCancelListener(new DialogCancelListener(this))
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						Looper.myLooper().quit();
					}
				}).show();
		Looper.loop();

	}

}
