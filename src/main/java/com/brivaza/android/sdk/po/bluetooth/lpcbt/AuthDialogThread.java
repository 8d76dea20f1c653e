/*
 * Background thread that fetches authorization info for an account and key, formats it into text,
 * and shows it in an AlertDialog. OK hands off to AuthRequestThread through
 * AuthDialogClickListener, and cancel goes to AuthCancelListener; both reach back through the
 * control field. Because the dialog is built off the main thread, run prepares a Looper first and
 * then blocks in Looper.loop to dispatch the dialog's events.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.brivaza.android.sdk.auth.AuthInfoFetcher;
import com.brivaza.android.sdk.auth.AuthInfoResult;
import com.brivaza.android.sdk.auth.AuthItem;

import java.util.ArrayList;

/** 自动授权时，授权提示窗 */
final class AuthDialogThread extends Thread {
	private final Context context;
	private final String account;
	private final String key;
	final PO3Control control;

	AuthDialogThread(PO3Control control, Context context, String account,
			String key) {
		this.control = control;
		this.context = context;
		this.account = account;
		this.key = key;
	}

	@Override
	public void run() {
		// The control's hostId is captured here and later passed to the authorize call as the
		// token.
		String token = control.hostId;
		AuthInfoFetcher auth = new AuthInfoFetcher(context);
		AuthInfoResult result = null;
		String substring = "";
		try {
			result = auth.fetchAuthInfo(account, key);
			ArrayList<AuthItem> items = result.getItems();
			if (1 <= items.size() && items != null) {
				for (int i = 0; i < items.size(); i++) {
					AuthItem item = items.get(i);
					// Each item adds "name:\n value\n", e.g. items (A,1) and (B,2) give
					// "A:\n1\nB:\n2\n".
					substring += item.getName() + ":\n" + item.getValue() + "\n";
				}
			}
			substring = result.getHeader() + "Authorization : \n"
					+ substring;
		} catch (Exception e) {
			control.observer.msgUserStatus(8);
		}
		// If fetchAuthInfo itself threw, result is still null and no dialog is shown.
		if (result == null) {
			return;
		}
		Looper.prepare();
		new AlertDialog.Builder(context)
		.setTitle(result.getTitle())
		.setMessage(substring)
		.setPositiveButton("OK", new AuthDialogClickListener(this, context, account, key, token))
		.setOnCancelListener(new AuthCancelListener(this))
		.show();
		Looper.loop();
	}
}
