/*
 * Sends one upgrade packet for AM3Control on its own thread, built from the control's firmWare,
 * upGradeDatas and packageNumber through its protocol.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class QueryDataThread extends Thread {
	final AM3Control control;

	QueryDataThread(AM3Control control) {
		this.control = control;
	}

	@Override
	public final void run() {
		// packageNumber is read when this runs, so a newer request may already have replaced it.
		this.control.protocol.buildPacketCommand(this.control.firmWare,
				this.control.upGradeDatas, this.control.packageNumber);
	}
}
