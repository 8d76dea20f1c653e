/*
 * Keeps the sender and, once started, calls control.endActivityDatas a single time on the new
 * thread.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Calls endActivityDatas on a new thread, so the caller returns before the upload tasks start.
 */
final class ActivityDataEndThread extends Thread {
	final AM3SCommandSender owner;

	ActivityDataEndThread(AM3SCommandSender owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.control.endActivityDatas();
	}
}
