/*
 * Runs queryInformation on a thread of its own, reading the owner's control and buffer only when
 * run executes.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Passes the assembled three-frame D0 reply to queryInformation.
 */
final class PacketDataReceivedThread extends Thread {
	final AM3SCommandSender owner;

	PacketDataReceivedThread(AM3SCommandSender owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.control.queryInformation(this.owner.buffer);
	}
}
