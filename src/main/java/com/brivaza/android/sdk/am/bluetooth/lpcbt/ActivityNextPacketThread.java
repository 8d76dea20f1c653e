/*
 * Calls control.lastActivityDatas once on a new thread, reading control from the owner only when
 * run executes.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Asks for the next activity record after the last frame of a packet group.
 */
final class ActivityNextPacketThread extends Thread {
	final AM3SCommandSender owner;

	ActivityNextPacketThread(AM3SCommandSender owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.control.lastActivityDatas();
	}
}
