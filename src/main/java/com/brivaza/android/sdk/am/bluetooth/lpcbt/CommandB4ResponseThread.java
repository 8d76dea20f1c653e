/*
 * Runs AM3SControl.getStateInfo on a separate thread for the owner's B4 reply, after
 * AM3SCommandSender.stripHeader. The reply handler can then return without waiting for the state
 * parsing.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Passes the B4 state reply, without its header, to getStateInfo. responseData is read when run
 * executes, not at construction.
 */
final class CommandB4ResponseThread extends Thread {
	final AM3SCommandSender owner;

	CommandB4ResponseThread(AM3SCommandSender owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.control.getStateInfo(AM3SCommandSender.stripHeader(this.owner.responseData));
	}
}
