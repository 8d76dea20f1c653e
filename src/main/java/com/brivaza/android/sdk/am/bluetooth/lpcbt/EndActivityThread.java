/*
 * Runs connection.control.endActivityDatas on its own thread, reading control only when run
 * starts.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class EndActivityThread extends Thread {
	
	final LpcbtConnection connection;
	
	EndActivityThread(LpcbtConnection conn) {
		this.connection = conn;
	}

	@Override
	public final void run() {
		this.connection.control.endActivityDatas();
	}
}
