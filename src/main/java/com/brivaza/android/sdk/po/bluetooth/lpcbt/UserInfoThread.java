package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.Context;

import com.brivaza.android.sdk.auth.AccountApi;
import com.brivaza.android.sdk.auth.AccountResponse;
import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.config.ApiConstants;

/**
 * Logs in again with the account stored under hostId plus "userinfo" and saves the returned
 * tokens.
 */
final class UserInfoThread extends Thread {

	final PO3Control PO3Control;
	private final String hostId;
	private final Context context;

	UserInfoThread(PO3Control control, Context context, String string) {
		this.PO3Control = control;
		this.context=context;
		this.hostId=string;
	}

	public final void run() {
		String email = context.getSharedPreferences(hostId+"userinfo", Context.MODE_PRIVATE)
				.getString("email",  "");
		String Host = context.getSharedPreferences(hostId+"userinfo", Context.MODE_PRIVATE)
				.getString("Host", "");
		// An empty stored host falls back to ApiConstants.defaultHost.
		if ("".equals(Host)) {
			Host = ApiConstants.defaultHost;
		}
		String client_id = context.getSharedPreferences(hostId+"userinfo", Context.MODE_PRIVATE).getString("client_id", "");
		String client_secret = context.getSharedPreferences(hostId+"userinfo", Context.MODE_PRIVATE).getString("client_secret", "");
		AccountApi api = new AccountApi(context);
		// If login throws, this response is kept, so the check below still runs on a non-null
		// object.
		AccountResponse response = new AccountResponse();
		try {
			response = api.login(client_id, client_secret, email, Host);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Saves only for code "100" with a non-null access token. Email, host and image path are
		// passed as null.
		if ("100".equals(response.getCode())&&response.getAccessToken()!=null) {
			String email1 = null;
			String Host1 = null;
			String imagePath = null;
			AccountStore.save(context, email1, response.getAccessToken(), Host1, response.getRefreshToken(), response.getExpireTime(), imagePath, null, response.getUserId());
		}
		
	}

}
