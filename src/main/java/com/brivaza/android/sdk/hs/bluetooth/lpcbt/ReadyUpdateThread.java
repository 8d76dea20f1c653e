/*
 * Sends the control's prepared updateData as a data command from its own thread, started by
 * readyUpdate.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

final class ReadyUpdateThread extends Thread {
	final HS4Control control;

	ReadyUpdateThread(HS4Control control) {
		this.control = control;
	}

	@Override
	public final void run() {
		control.protocol.buildDataCommand(this.control.updateData);
	}
}
