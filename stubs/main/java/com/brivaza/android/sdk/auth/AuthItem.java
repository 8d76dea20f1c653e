// Stand-in for the maker's licence and sign-in service (one item of the consent text).
package com.brivaza.android.sdk.auth;

public class AuthItem {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
