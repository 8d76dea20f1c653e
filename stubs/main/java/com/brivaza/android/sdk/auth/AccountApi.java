// Stand-in for the maker's licence and sign-in service (sign-in).
// The sign-in server cannot be had, so login always answers a failure with no tokens.
package com.brivaza.android.sdk.auth;

import android.content.Context;

public class AccountApi {

	public AccountApi(Context context) {
	}

	public AccountResponse login(String clientId, String clientSecret, String email, String host)
			throws Exception {
		AccountResponse response = new AccountResponse();
		response.code = "500";
		return response;
	}
}
