/*
 * Logs in again on a background thread with the client id, secret, email and host stored in the
 * user's preferences. It then saves the access token, refresh token and expiry through
 * AccountStore, but only when the response code is "100" and an access token came back. A failed
 * or throwing login stores nothing.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.content.Context;

import com.brivaza.android.sdk.auth.AccountApi;
import com.brivaza.android.sdk.auth.AccountResponse;
import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.config.ApiConstants;

final class Hs4sUserInfoSyncThread extends Thread {
	final Hs4sControl owner;
	private final Context context;
	private final String userPrefix;
	
	Hs4sUserInfoSyncThread(Hs4sControl parent, Context ctx, String user) {
		owner = parent;
		context = ctx;
		userPrefix = user;
	}

	@Override
	public void run() {
		// The preference file name is userPrefix followed by "userinfo", so each prefix has its
		// own stored values.
		String email = context.getSharedPreferences(userPrefix + "userinfo",
				0).getString("email", "");
		String host = context.getSharedPreferences(userPrefix + "userinfo", 0)
				.getString("Host", "");
		// An empty or missing Host falls back to ApiConstants.defaultHost.
		if ("".equals(host)) {
			host = ApiConstants.defaultHost;
		}
		String clientId = context.getSharedPreferences(userPrefix + "userinfo",
				0).getString("client_id", "");
		String clientSecret = context.getSharedPreferences(userPrefix
				+ "userinfo", 0).getString("client_secret", "");

		AccountApi accountApi = new AccountApi(context);
		// Starts non-null, so if login throws, the code check below still runs and fails.
		AccountResponse result = new AccountResponse();
		try {
			result = accountApi.login(clientId, clientSecret, email, host);
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean success = "100".equals(result.getCode()) ? true : false;
		if ((success) && (result.getAccessToken() != null))
			AccountStore.save(context, null, result.getAccessToken(), null,
					result.getRefreshToken(), result.getExpireTime(), null, null, -1);
	}
}
