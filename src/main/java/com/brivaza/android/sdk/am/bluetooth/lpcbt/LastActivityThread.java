/*
 * Calls connection.control.lastActivityDatas on its own thread, reading control when run starts.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class LastActivityThread extends Thread {
	
	final LpcbtConnection connection;
	
	LastActivityThread(LpcbtConnection conn) {
		this.connection = conn;
	}

	@Override
	public final void run() {
		this.connection.control.lastActivityDatas();
	}
	
}
