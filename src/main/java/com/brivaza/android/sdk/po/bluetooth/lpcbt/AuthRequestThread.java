/*
 * Runs after the user confirms the dialog. It gets a token from AuthInfoFetcher and authorizes the
 * account against the captured host token. It then reports the resulting status on a separate
 * thread, and for statuses 1 to 4 it marks the control identified and syncs time.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.Context;

import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.auth.AuthInfoFetcher;

final class AuthRequestThread extends Thread {
	private final Context context;
	private final String account;
	private final String key;
	private final String token;
	final AuthDialogClickListener clickListener;

	AuthRequestThread(AuthDialogClickListener clickListener, Context context,
			String account, String key, String token) {
		this.clickListener = clickListener;
		this.context = context;
		this.account = account;
		this.key = key;
		this.token = token;
	}

	@Override
	public void run() {
		AuthInfoFetcher auth = new AuthInfoFetcher(context);
		try {
			String token = auth.getToken();
			// Two tokens meet here: this.token is the host id taken by the dialog thread, while
			// the local token comes from the fetcher.
			int status = AccountStore.authorize(context, account, key, this.token, "OpenApiSpO2", token);
			new StatusReportThread(this, status).start();
			if (status == 1 || status == 2 || status == 3 || status == 4) {
				clickListener.dialogThread.control.setIdentified(true);
				clickListener.dialogThread.control.syncTime();
				String str = clickListener.dialogThread.control.getLastSyncTime(clickListener.dialogThread.control.context, clickListener.dialogThread.control.getDevice().getAddress().replaceAll(":", ""));
				// If no sync time is stored for this device address (colons removed),
				// AuthRetryThread is started to write a default sync date.
				if(str.equals("")) {
					//自动写默认同步日期
					new AuthRetryThread(this).start();
				}
			}
			clickListener.dialogThread.control.setConnecting(false);
		} catch (Exception e) {
			clickListener.dialogThread.control.observer.msgUserStatus(8);
		}
	}
}
