// Stand-in for the maker's licence and sign-in service (its account store and licence check).
// The licence server cannot be had, so this stand-in always refuses: checkAuthorization and
// authorize answer 5. It takes no key and gives no offline or grace pass.
package com.brivaza.android.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountStore {

	public AccountStore() {
	}

	// First-stage licence check. Always 5 (refused).
	public int checkAuthorization(Context context, String[] apiNames, String clientId,
			String clientSecret, String userKey) {
		return 5;
	}

	// Second-stage authorize after the consent dialog. Always 5 (refused).
	public static int authorize(Context context, String clientId, String clientSecret,
			String userKey, String apiName, String token) {
		return 5;
	}

	// Stores the signed-in account in the "brivaza.sdk.author" preferences (non-null values only).
	public static void save(Context context, String email, String accessToken, String host,
			String refreshToken, String expires, String imagePath, String extra, int userId) {
		SharedPreferences.Editor editor = context.getSharedPreferences("brivaza.sdk.author",
				Context.MODE_PRIVATE).edit();
		if (email != null)
			editor.putString("email", email);
		if (accessToken != null)
			editor.putString("accessToken", accessToken);
		if (host != null)
			editor.putString("Host", host);
		if (refreshToken != null)
			editor.putString("refreshToken", refreshToken);
		if (expires != null)
			editor.putString("expires", expires);
		if (imagePath != null)
			editor.putString("imagePath", imagePath);
		if (extra != null)
			editor.putString("extra", extra);
		editor.putInt("userId", userId);
		editor.commit();
	}
}
