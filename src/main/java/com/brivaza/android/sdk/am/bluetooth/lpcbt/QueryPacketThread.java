/*
 * Runs queryData on its own thread, passing the connection's pending reply after stripHeader has
 * removed its header.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Passes the package number of the D3 reply to queryData. pending is read when run executes.
 */
final class QueryPacketThread extends Thread {
	
	final LpcbtConnection connection;
	
	QueryPacketThread(LpcbtConnection conn) {
		this.connection = conn;
	}

	@Override
	public final void run() {
		this.connection.control.queryData(LpcbtConnection.stripHeader(this.connection.pending));
	}
}
