/*
 * Calls control.lastActivityDatas once on a new thread; this is the same call
 * ActivityNextPacketThread makes, under a separate class.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Asks for the next activity record after a one-frame packet group.
 */
final class ActivityFirstPacketThread extends Thread {
	final AM3SCommandSender owner;

	ActivityFirstPacketThread(AM3SCommandSender owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.control.lastActivityDatas();
	}
}
