/*
 * Does the same as SleepFirstPacketThread: both run lastSleepDatas on the owner's control when run
 * executes.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Asks for the next sleep record after the last frame of a packet group.
 */
final class SleepNextPacketThread extends Thread {
	final AM3SCommandSender owner;

	SleepNextPacketThread(AM3SCommandSender owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.control.lastSleepDatas();
	}
}
