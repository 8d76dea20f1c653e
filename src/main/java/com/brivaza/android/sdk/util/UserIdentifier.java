/*
 * Reads email, Host, client_id and client_secret from the same preference file, with
 * ApiConstants.defaultHost replacing an empty host, and passes them to AccountApi.login.
 * identify() returns at once; the caller is not told whether the login worked.
 */
package com.brivaza.android.sdk.util;

import android.content.Context;

import com.brivaza.android.sdk.auth.AccountApi;
import com.brivaza.android.sdk.auth.AccountResponse;
import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.config.ApiConstants;

/**
 * Refreshes the account after licence status 2: logs in again with the account stored under
 * userId plus "userinfo" and saves the returned tokens. Runs on its own thread.
 */
public class UserIdentifier {

	private final Context context;
	private final String userId;

	public UserIdentifier(Context context, String userId) {
		this.context = context;
		this.userId = userId;
	}

	public void identify() {
		new Thread() {
			public void run() {
				String email = context.getSharedPreferences(userId + "userinfo", Context.MODE_PRIVATE)
						.getString("email", "");
				String Host = context.getSharedPreferences(userId + "userinfo", Context.MODE_PRIVATE)
						.getString("Host", "");
				if ("".equals(Host)) {
					Host = ApiConstants.defaultHost;
				}
				String client_id = context.getSharedPreferences(userId + "userinfo", Context.MODE_PRIVATE)
						.getString("client_id", "");
				String client_secret = context.getSharedPreferences(userId + "userinfo", Context.MODE_PRIVATE)
						.getString("client_secret", "");
				// A fresh response stands in when login throws, so the check below decides whether
				// anything is saved.
				AccountResponse response = new AccountResponse();
				try {
					response = new AccountApi(context).login(client_id, client_secret, email, Host);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Tokens are saved only for code "100" with an access token present.
				if ("100".equals(response.getCode()) && response.getAccessToken() != null) {
					// Only the access token, refresh token, expiry and user id come from the
					// response; the other arguments are passed as null.
					AccountStore.save(context, null, response.getAccessToken(), null,
							response.getRefreshToken(), response.getExpireTime(), null, null,
							response.getUserId());
				}
			}
		}.start();
	}
}
