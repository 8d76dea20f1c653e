/*
 * Fetches authorization details for appKey and appSecret and joins their names and values into one
 * dialog message. If the fetch throws, status 8 is reported and no dialog is shown. Otherwise the
 * dialog is built and shown on this background thread, which needs its own Looper. Its button and
 * cancel callbacks then report the outcome through control.observer.msgUserStatus_AM3.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.auth.AuthInfoFetcher;
import com.brivaza.android.sdk.auth.AuthInfoResult;
import com.brivaza.android.sdk.auth.AuthItem;

import java.util.ArrayList;

/**
 * Status 33: fetches the authorization info for appKey and appSecret and shows it in a dialog on
 * this thread. OK authorizes again and reports the returned status, cancel reports 7, and a failed
 * fetch or request reports 8.
 */
final class AuthRetryThread extends Thread {
	private final Context context;
	private final String appKey;
	private final String appSecret;
	final AM3Control control;

	AuthRetryThread(AM3Control control, Context context, String appKey, String appSecret) {
		this.control = control;
		this.context = context;
		this.appKey = appKey;
		this.appSecret = appSecret;
	}

	@Override
	public void run() {
		// The account is read once, before the dialog exists, so the OK handler authorizes with
		// the value current at that moment.
		final String account = control.account;
		final AuthInfoFetcher fetcher = new AuthInfoFetcher(context);
		AuthInfoResult result = null;
		String message = "";
		try {
			result = fetcher.fetchAuthInfo(appKey, appSecret);
			ArrayList<AuthItem> items = result.getItems();
			for (int i = 0; i < items.size(); i++) {
				AuthItem item = items.get(i);
				// Each item adds two lines, its name followed by a colon and then its value.
				message += item.getName() + ":\n" + item.getValue() + "\n";
			}
			message = result.getHeader() + "Authorization : \n" + message;
		} catch (Exception e) {
			// A failure anywhere in the fetch or in message building ends the thread here, before
			// any Looper is prepared.
			control.observer.msgUserStatus_AM3(8);
			return;
		}
		// Building and showing an AlertDialog off the main thread needs a Looper on the current
		// thread to handle the dialog's messages.
		Looper.prepare();
		new AlertDialog.Builder(context).setTitle(result.getTitle()).setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The token comes from the same fetcher that loaded the details above,
							// so authorize follows that fetch.
							int status = AccountStore.authorize(context, appKey, appSecret, account,
									"OpenApiActivity", fetcher.getToken());
							// Statuses 1 to 3 unlock the device as authenticate does.
							if (status == 1 || status == 2 || status == 3) {
								control.authorized = true;
								control.syncTime();
							}
							control.observer.msgUserStatus_AM3(status);
						} catch (Exception e) {
							control.observer.msgUserStatus_AM3(8);
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						control.observer.msgUserStatus_AM3(7);
					}
				}).show();
		// loop blocks this thread and dispatches the dialog's events, so onClick and onCancel run
		// here.
		Looper.loop();
	}
}
