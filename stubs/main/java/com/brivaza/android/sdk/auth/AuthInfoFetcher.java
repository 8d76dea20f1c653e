// Stand-in for the maker's licence and sign-in service (consent text and request token).
// The licence server cannot be had, so both calls fail; the callers then report 8.
package com.brivaza.android.sdk.auth;

import java.io.IOException;

import android.content.Context;

public class AuthInfoFetcher {

	public AuthInfoFetcher(Context context) {
	}

	public AuthInfoResult fetchAuthInfo(String clientId, String clientSecret) throws Exception {
		throw new IOException("no authorization server");
	}

	public String getToken() throws Exception {
		throw new IOException("no authorization server");
	}
}
