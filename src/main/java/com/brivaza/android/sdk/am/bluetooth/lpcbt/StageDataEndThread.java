/*
 * Runs sendCommand with 0x0D on a new thread, so the caller does not wait for the send.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Confirms the end of the stage report (0x0D).
 */
final class StageDataEndThread extends Thread {
	final AM3SCommandSender owner;

	StageDataEndThread(AM3SCommandSender owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.sendCommand((byte) 13);
	}
}
