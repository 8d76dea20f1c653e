package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Calls control.upReturn on a new thread. control and pending are read when the thread runs, not
 * when it is built.
 */
final class UpReturnThread extends Thread{

	final LpcbtConnection connection;
	
	UpReturnThread(LpcbtConnection conn) {
		this.connection = conn;
	}
	
	@Override
	public final void run() {
		connection.control.upReturn(LpcbtConnection.stripHeader(connection.pending));
	}
}
