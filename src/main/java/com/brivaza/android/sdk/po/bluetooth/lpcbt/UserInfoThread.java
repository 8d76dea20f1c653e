/*
 * Logs in again from credentials saved in the preferences file named hostId plus "userinfo", for
 * example "abcuserinfo" for hostId "abc". When the server answers code "100" with an access token,
 * it saves the new access and refresh tokens, the expiry and the user id.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.Context;

import com.brivaza.android.sdk.auth.AccountApi;
import com.brivaza.android.sdk.auth.AccountResponse;
import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.config.ApiConstants;

final class UserInfoThread extends Thread {

	final PO3Control control;
	private final String hostId;
	private final Context context;

	UserInfoThread(PO3Control control, Context context, String hostId) {
		this.control = control;
		this.context=context;
		this.hostId=hostId;
	}

	public final void run() {
		String email = context.getSharedPreferences(hostId+"userinfo", Context.MODE_PRIVATE)
				.getString("email",  "");
		String host = context.getSharedPreferences(hostId+"userinfo", Context.MODE_PRIVATE)
				.getString("Host", "");
		// An empty stored host falls back to ApiConstants.defaultHost.
		if ("".equals(host)) {
			host = ApiConstants.defaultHost;
		}
		String client_id = context.getSharedPreferences(hostId+"userinfo", Context.MODE_PRIVATE).getString("client_id", "");
		String client_secret = context.getSharedPreferences(hostId+"userinfo", Context.MODE_PRIVATE).getString("client_secret", "");
		AccountApi api = new AccountApi(context);
		AccountResponse response = new AccountResponse();
		try {
			response = api.login(client_id, client_secret, email, host);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if ("100".equals(response.getCode())&&response.getAccessToken()!=null) {
			AccountStore.save(context, null, response.getAccessToken(), null, response.getRefreshToken(), response.getExpireTime(), null, null, response.getUserId());
		}
		
	}

}
