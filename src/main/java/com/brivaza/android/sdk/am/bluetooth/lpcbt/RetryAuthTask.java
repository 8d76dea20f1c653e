/*
 * Runs the authorization retry on a worker thread because the fetch blocks and the dialog then
 * needs a Looper of its own. Looper.prepare sets one up on this thread and Looper.loop delivers
 * the OK and cancel callbacks back to this same thread. The same fetcher that produced the dialog
 * text supplies the token for the later authorize call. Every exit reports exactly one status to
 * the control's observer.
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
 * Status 33: fetches the authorization info for hardId and hardKey and shows it in a dialog on
 * this thread. OK authorizes again and reports the returned status, cancel reports 7, and a failed
 * fetch or request reports 8.
 */
final class RetryAuthTask extends Thread {
	private final Context context;
	private final String hardId;
	private final String hardKey;
	final AM3SControl control;

	RetryAuthTask(AM3SControl control, Context context, String hardId, String hardKey) {
		this.control = control;
		this.context = context;
		this.hardId = hardId;
		this.hardKey = hardKey;
	}

	@Override
	public void run() {
		// The control's mac is the account name that authorize receives.
		final String account = control.mac;
		final AuthInfoFetcher fetcher = new AuthInfoFetcher(context);
		AuthInfoResult result = null;
		// Each item adds "name:\nvalue\n", so items A=1 and B=2 give "A:\n1\nB:\n2\n". The header
		// and "Authorization : \n" go in front of that text.
		String message = "";
		try {
			result = fetcher.fetchAuthInfo(hardId, hardKey);
			ArrayList<AuthItem> items = result.getItems();
			for (int i = 0; i < items.size(); i++) {
				AuthItem item = items.get(i);
				message += item.getName() + ":\n" + item.getValue() + "\n";
			}
			message = result.getHeader() + "Authorization : \n" + message;
		} catch (Exception e) {
			// Any failure, a null result or item list included, reports 8 and ends the thread
			// before a Looper or dialog exists.
			control.observer.msgUserStatus_AM3s(8);
			return;
		}
		// The dialog's handlers need a Looper on this non-main thread, so prepare must come before
		// the builder.
		Looper.prepare();
		new AlertDialog.Builder(context).setTitle(result.getTitle()).setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// This runs inside the click callback on this thread, and whatever
							// status authorize returns goes to the observer.
							int status = AccountStore.authorize(context, hardId, hardKey, account,
									"OpenApiActivity", fetcher.getToken());
							// Statuses 1 to 3 unlock the device as checkAuthorization does.
							if (status == 1 || status == 2 || status == 3) {
								// isReady is set and the time synced before the observer hears the
								// status.
								control.isReady = true;
								control.syncTime();
							}
							control.observer.msgUserStatus_AM3s(status);
						} catch (Exception e) {
							control.observer.msgUserStatus_AM3s(8);
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						control.observer.msgUserStatus_AM3s(7);
					}
				}).show();
		// loop dispatches the dialog's callbacks on this thread and does not return while the
		// Looper runs.
		Looper.loop();
	}
}
