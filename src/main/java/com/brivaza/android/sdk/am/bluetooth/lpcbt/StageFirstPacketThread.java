/*
 * Runs sendCommand with 0x0C on a new thread; StageNextPacketThread sends the very same byte.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Asks for the next stage packet group (0x0C) after a one-frame group.
 */
final class StageFirstPacketThread extends Thread {
	final AM3SCommandSender owner;

	StageFirstPacketThread(AM3SCommandSender owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.sendCommand((byte) 12);
	}
}
