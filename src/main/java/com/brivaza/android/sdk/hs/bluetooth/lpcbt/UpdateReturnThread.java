/*
 * Sends the reset command from its own thread, started by HS4Control.upDateReturn.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

final class UpdateReturnThread extends Thread {
	final HS4Control control;

	UpdateReturnThread(HS4Control control) {
		super();
		this.control = control;
	}

	@Override
	public final void run() {
		this.control.protocol.buildResetCommand();
	}
}
