/*
 * Calls owner.control.deciphering for AM3SCommandSender with the bytes given at construction, on a
 * thread separate from the one delivering replies.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Hands the decoded handshake part to deciphering, which answers it with FC.
 */
final class IdentifyResultThread extends Thread {
	final AM3SCommandSender owner;
	private final byte[] data;

	IdentifyResultThread(AM3SCommandSender owner, byte[] data) {
		this.owner = owner;
		this.data = data;
	}

	@Override
	public final void run() {
		this.owner.control.deciphering(this.data);
	}
}
