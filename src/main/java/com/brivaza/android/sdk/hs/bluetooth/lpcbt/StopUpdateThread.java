/*
 * Sends the sleep command from its own thread, started by HS4Control.stopUpdate.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

final class StopUpdateThread extends Thread {
	final HS4Control control;

	StopUpdateThread(HS4Control control) {
		super();
		this.control = control;
	}

	@Override
	public final void run() {
		this.control.protocol.buildSleepCommand();
	}
}
