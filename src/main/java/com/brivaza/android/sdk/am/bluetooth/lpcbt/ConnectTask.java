/*
 * Calls AM3SControl.checkAuthorization with hardId and hardKey when run. The identifying flag is
 * checked at run time, so a task that runs during a handshake does nothing.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Runs the authorization step off the caller's thread, only while control.identifying is false.
 */
final class ConnectTask implements Runnable {
	final AM3SControl control;
	private final String hardId;
	private final String hardKey;

	ConnectTask(AM3SControl control, String hardId, String hardKey) {
		this.control = control;
		this.hardId = hardId;
		this.hardKey = hardKey;
	}

	public final void run() {
		// The check happens when the task runs, not when it is built.
		if (!control.identifying) {
			control.checkAuthorization(hardId, hardKey);
		}
	}
}
