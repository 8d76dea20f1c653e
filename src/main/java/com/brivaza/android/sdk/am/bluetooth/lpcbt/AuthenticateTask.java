/*
 * Calls control.authenticate with the stored appKey and appSecret when run. The call is skipped if
 * control.authenticating is already true at that moment.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Runs authenticate off the caller's thread, only while control.authenticating is false.
 */
final class AuthenticateTask implements Runnable {
	final AM3Control control;
	private final String appKey;
	private final String appSecret;

	AuthenticateTask(AM3Control control, String appKey, String appSecret) {
		this.control = control;
		this.appKey = appKey;
		this.appSecret = appSecret;
	}

	public final void run() {
		// The flag is read when the task runs, not when it is created.
		if (!control.authenticating) {
			control.authenticate(appKey, appSecret);
		}
	}
}
