/*
 * Holds only the connection and reaches its control when run executes, so the control in place at
 * that moment gets readyUpdate.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Answers the D2 reply with readyUpdate on a new thread.
 */
final class ReadyUpdateThread extends Thread {
	
	final LpcbtConnection connection;
	
	ReadyUpdateThread(LpcbtConnection conn) {
		this.connection = conn;
	}

	@Override
	public final void run() {
		this.connection.control.readyUpdate();
	}
}
