/*
 * Reads owner.responseData only when run executes, strips it with AM3SCommandSender.stripHeader
 * and calls control.queryData away from the reply handler.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Passes the requested package number of the D3 reply to queryData.
 */
final class CommandD3ResponseThread extends Thread {
	final AM3SCommandSender owner;

	CommandD3ResponseThread(AM3SCommandSender owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.control.queryData(AM3SCommandSender.stripHeader(this.owner.responseData));
	}
}
