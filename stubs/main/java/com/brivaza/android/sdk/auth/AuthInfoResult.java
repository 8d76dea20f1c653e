// Stand-in for the maker's licence and sign-in service (the consent text it sends).
// The stand-in fetcher never returns one.
package com.brivaza.android.sdk.auth;

import java.util.ArrayList;

public class AuthInfoResult {

	private ArrayList<AuthItem> items = new ArrayList<AuthItem>();
	private String title;
	private String header;

	public ArrayList<AuthItem> getItems() {
		return items;
	}

	public String getTitle() {
		return title;
	}

	public String getHeader() {
		return header;
	}
}
