/*
 * Keeps the sender and, once started, calls control.startActivityDatas a single time off the
 * caller's thread.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Calls startActivityDatas on a new thread, once the activity header is acked.
 */
final class ActivityDataStartThread extends Thread {
	final AM3SCommandSender owner;

	ActivityDataStartThread(AM3SCommandSender owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.control.startActivityDatas();
	}
}
