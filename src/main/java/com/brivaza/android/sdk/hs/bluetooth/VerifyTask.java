/*
 * Background thread that completes authorization after the dialog: it fetches a token through
 * AuthInfoFetcher, calls AccountStore.authorize for OpenApiWeight and broadcasts the returned
 * state through the owning Hs4sControl, reached as holder.owner.control.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.content.Context;
import android.content.Intent;

import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.auth.AuthInfoFetcher;

final class VerifyTask extends Thread {

	private final String token;
	private final String appId;
	private final String appSecret;
	private final Context context;
	final Hs4sAuthDialogClickListener holder;

	VerifyTask(Hs4sAuthDialogClickListener holder, Context context, String appId, String appSecret, String token) {
		this.holder = holder;
		this.context = context;
		this.appId = appId;
		this.appSecret = appSecret;
		this.token = token;
	}

	@Override
	public final void run() {
		AuthInfoFetcher fetcher = new AuthInfoFetcher(this.context);
		try {
			String authInfo = fetcher.getToken();

			int state = AccountStore.authorize(this.context, this.appId,
					this.appSecret, this.token, "OpenApiWeight", authInfo);
			this.holder.owner.control.broadcastIntent = new Intent(
					Hs4sControl.MSG_HS4S_USER_DATA);
			this.holder.owner.control.broadcastIntent.putExtra(
					Hs4sControl.MSG_HS4S_USER_DATA_EXTRA, state);
			this.holder.owner.control.context
					.sendBroadcast(this.holder.owner.control.broadcastIntent);
			// These are the same codes 1 to 4 that verifyAccount treats as identified; unlike
			// verifyAccount, this path persists no preference flag.
			if ((state == 1) || (state == 2) || (state == 3) || (state == 4)) {
				this.holder.owner.control.identified = true;
			}
			this.holder.owner.control.verifying = false;
		} catch (Exception e) {
			this.holder.owner.control.broadcastIntent = new Intent(
					Hs4sControl.MSG_HS4S_USER_DATA);
			this.holder.owner.control.broadcastIntent.putExtra(
					Hs4sControl.MSG_HS4S_USER_DATA_EXTRA, 8);
			this.holder.owner.control.context
					.sendBroadcast(this.holder.owner.control.broadcastIntent);
			this.holder.owner.control.verifying = false;
		}
	}
}
