/*
 * Runs the connection control's startActivityDatas on a new thread, so handleResponse need not
 * wait for that call after acking an activity header.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Calls startActivityDatas on a new thread, once the activity header is acked.
 */
final class ActivityStartThread extends Thread {
	
	/**
	 * The control reached through this connection is the one startActivityDatas runs on.
	 */
	final LpcbtConnection connection;
	
	ActivityStartThread(LpcbtConnection conn) {
		this.connection = conn;
	}

	@Override
	public final void run() {
		this.connection.control.startActivityDatas();
	}
}
