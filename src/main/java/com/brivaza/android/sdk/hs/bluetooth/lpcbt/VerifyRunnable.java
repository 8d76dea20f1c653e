/*
 * Checks the key and secret for the control's unit id on the thread started by HS4Control.verify,
 * and maps the result onto the control's state. Statuses 1 to 4 set authorized and are passed to
 * the observer, while 5 to 8 are only passed on. Status 33 starts AuthorizationDialogThread, which
 * carries the flow on through the dialog listeners. A run that finds verifying already set does
 * nothing.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.util.UserIdentifier;

final class VerifyRunnable implements Runnable {

	final HS4Control control;

	VerifyRunnable(HS4Control paramHS4Control, String paramString1,
			String paramString2) {
		this.control = paramHS4Control;
		this.key = paramString1;
		this.secret = paramString2;
	}

	private final String key;
	private final String secret;

	@Override
	public final void run() {
		if (!control.verifying) {
			control.verifying = true;
			String[] apiName = { "OpenApiWeight" };
			String token = control.unitId;
			AccountStore accountStore = new AccountStore();
			// Any result not handled below, such as 0, changes nothing and reports nothing to the
			// observer.
			switch (accountStore.checkAuthorization(control.context, apiName, this.key,
					this.secret, token)) {
			default:
				break;

			case 1:

				// For statuses 1, 2 and 3 the flag "IsIdentifedOpenApiWeight" is written as true
				// into the "noNetWorkTime" preferences. commit writes synchronously on this
				// background thread.
				SharedPreferences sharedpr = control.context
						.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
				SharedPreferences.Editor editorBody = sharedpr.edit(); 

				editorBody.putBoolean("IsIdentifed" + apiName[0], true);
				editorBody.commit();

				control.authorized = true;
				if (control.observer != null)
					control.observer.msgUserStatus(1);
				return;

			case 2:
				SharedPreferences sBody = control.context
						.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
				SharedPreferences.Editor eBody = sBody.edit(); 

				eBody.putBoolean("IsIdentifed" + apiName[0], true);
				eBody.commit();
				
				// Status 2 also runs UserIdentifier for the unit id before authorized is set.
				UserIdentifier userIdentifier = new UserIdentifier(
						control.context, control.unitId);
				userIdentifier.identify();
				control.authorized = true;
				if (control.observer != null)
					control.observer.msgUserStatus(2);
				return;

			case 3:

				SharedPreferences sharedpre = control.context
						.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
				SharedPreferences.Editor editorTime3 = sharedpre.edit(); 

				editorTime3.putBoolean("IsIdentifed" + apiName[0], true);
				editorTime3.commit();
				control.authorized = true;
				if (control.observer != null)
					control.observer.msgUserStatus(3);
				return;

			case 4:
				// Status 4 sets authorized without writing the preference flag.
				control.authorized = true;
				if (control.observer != null)
					control.observer.msgUserStatus(4);
				return;

			case 5:
				if (control.observer != null)
					control.observer.msgUserStatus(5);
				return;

			case 6:
				if (control.observer != null)
					control.observer.msgUserStatus(6);
				return;

			case 7:
				if (control.observer != null)
					control.observer.msgUserStatus(7);
				return;

			case 8:
				if (control.observer != null)
					control.observer.msgUserStatus(8);
				return;

			// 弹出授权对话框
			case 33:

				// The dialog thread gets the same key and secret. On the dialog path, verifying is
				// cleared when the fetch fails with no result, when the dialog is cancelled, or
				// when the follow-up verification finishes.
				Context paramContext = control.context;
				AuthorizationDialogThread authorizationDialogThread = new AuthorizationDialogThread(
						control, paramContext, key, secret);
				authorizationDialogThread.start();
			}

		}

	}
}
