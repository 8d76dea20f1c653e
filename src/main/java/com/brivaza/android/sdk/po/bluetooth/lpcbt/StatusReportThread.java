/*
 * On its own thread, delivers the authorization status code to the observer of the control reached
 * through the request thread, click listener and dialog thread.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

final class StatusReportThread extends Thread {
	private final int status;
	final AuthRequestThread requestThread;

	StatusReportThread(AuthRequestThread requestThread, int status) {
		this.requestThread = requestThread;
		this.status = status;
	}

	@Override
	public void run() {
		requestThread.clickListener.dialogThread.control.observer.msgUserStatus(status);
	}
}
