/*
 * Runs sendCommand with 0x0C on a new thread; StageFirstPacketThread sends the very same byte.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Asks for the next stage packet group (0x0C) after the last frame of a group.
 */
final class StageNextPacketThread extends Thread {
	final AM3SCommandSender owner;

	StageNextPacketThread(AM3SCommandSender owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.sendCommand((byte) 12);
	}
}
