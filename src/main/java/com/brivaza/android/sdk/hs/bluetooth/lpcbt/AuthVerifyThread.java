/*
 * Runs the account authorization after the user presses OK in the authorization dialog, on its own
 * thread so the call stays off the dialog's thread. It reaches the shared HS4Control through the
 * click listener and the dialog thread that created it. It reports the returned status to the
 * observer and marks the control authorized for statuses 1 to 4. The verifying flag is cleared on
 * both the normal and the exception path.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

import android.content.Context;

import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.auth.AuthInfoFetcher;

final class AuthVerifyThread extends Thread {
	final DialogClickListener owner;

	AuthVerifyThread(DialogClickListener paramDialogClickListener,
			Context paramContext, String paramString1, String paramString2,
			String paramString3) {
		super();
		this.owner = paramDialogClickListener;
		this.context = paramContext;
		this.key = paramString1;
		this.secret = paramString2;
		this.token = paramString3;
	}

	private final Context context;
	private final String key;
	private final String secret;
	private final String token;

	@Override
	public final void run() {
		AuthInfoFetcher authInfoFetcher = new AuthInfoFetcher(this.context);
		try {
			String str = authInfoFetcher.getToken();
			// The fetched token is passed along with the key, the secret, the unit id token and
			// the same fixed API name that VerifyRunnable checks.
			int i = AccountStore.authorize(this.context, this.key, this.secret,
					this.token, "OpenApiWeight", str);
			if (this.owner.owner.control.observer != null)
				this.owner.owner.control.observer.msgUserStatus(i);
			if ((i == 1) || (i == 2) || (i == 3) || (i == 4))
				this.owner.owner.control.authorized = true;
			// verifying is cleared so verify can run again. On an exception status 8 is reported
			// and it is cleared too.
			this.owner.owner.control.verifying=false;
			return;

		} catch (Exception paramException) {
			if (this.owner.owner.control.observer != null)
				this.owner.owner.control.observer.msgUserStatus(8);
			this.owner.owner.control.verifying = false;
		}
	}
}
