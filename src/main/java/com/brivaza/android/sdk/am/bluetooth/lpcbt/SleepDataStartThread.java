/*
 * Reaches the control through its owner only when run executes, and then calls startSleepDatas
 * with no arguments.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Calls startSleepDatas on a new thread, once the sleep header is acked.
 */
final class SleepDataStartThread extends Thread {
	final AM3SCommandSender owner;

	SleepDataStartThread(AM3SCommandSender owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.control.startSleepDatas();
	}
}
