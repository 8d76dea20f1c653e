/*
 * Does the same as SleepNextPacketThread: both run lastSleepDatas on the owner's control, and only
 * their trigger differs.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Asks for the next sleep record after a one-frame packet group.
 */
final class SleepFirstPacketThread extends Thread {
	final AM3SCommandSender owner;

	SleepFirstPacketThread(AM3SCommandSender owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.control.lastSleepDatas();
	}
}
