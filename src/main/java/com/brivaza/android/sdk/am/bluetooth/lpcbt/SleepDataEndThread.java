/*
 * Reaches the control through its owner only when run executes, and then calls endSleepDatas with
 * nothing else done.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Calls endSleepDatas on a new thread, so the caller returns before the upload tasks start.
 */
final class SleepDataEndThread extends Thread {
	final AM3SCommandSender owner;

	SleepDataEndThread(AM3SCommandSender owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.control.endSleepDatas();
	}
}
