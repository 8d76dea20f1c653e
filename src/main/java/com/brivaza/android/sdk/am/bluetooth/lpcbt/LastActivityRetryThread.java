/*
 * Calls connection.control.lastActivityDatas on a new thread, reading control only when run
 * begins.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class LastActivityRetryThread extends Thread {
	
	final LpcbtConnection connection;
	
	LastActivityRetryThread(LpcbtConnection conn) {
		this.connection = conn;
	}

	@Override
	public final void run() {
		this.connection.control.lastActivityDatas();
	}
	
}
