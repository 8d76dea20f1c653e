// Stand-in for the maker's licence and sign-in service (the sign-in answer).
package com.brivaza.android.sdk.auth;

public class AccountResponse {

	String code;
	private String accessToken;
	private String refreshToken;
	private String expireTime;
	private int userId = -1;

	public AccountResponse() {
	}

	public String getCode() {
		return code;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public int getUserId() {
		return userId;
	}
}
