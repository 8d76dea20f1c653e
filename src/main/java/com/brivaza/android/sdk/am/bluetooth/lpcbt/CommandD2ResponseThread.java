/*
 * Calls owner.control.readyUpdate on a separate thread, so whatever handles the D2 reply does not
 * wait on it.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Answers the D2 reply with readyUpdate.
 */
final class CommandD2ResponseThread extends Thread {
	final AM3SCommandSender owner;

	CommandD2ResponseThread(AM3SCommandSender owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.control.readyUpdate();
	}
}
