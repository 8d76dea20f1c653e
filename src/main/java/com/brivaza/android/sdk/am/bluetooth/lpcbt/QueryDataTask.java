/*
 * Sends one firmware upgrade packet on its own thread, built from the control's firmWare,
 * upGradeDatas and dataIndex fields.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class QueryDataTask extends Thread {
	final AM3SControl control;

	QueryDataTask(AM3SControl control) {
		this.control = control;
	}

	@Override
	public final void run() {
		// dataIndex is read when this runs, so a newer request may already have replaced it.
		this.control.command.buildPacketCommand(this.control.firmWare,
				this.control.upGradeDatas, this.control.dataIndex);
	}
}
