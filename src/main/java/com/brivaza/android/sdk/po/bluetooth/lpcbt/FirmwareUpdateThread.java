/*
 * Runs buildPacketCommand off the caller's thread with the control's firmware, update bytes and
 * dataSize.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

final class FirmwareUpdateThread extends Thread {

	final PO3Control control;

	FirmwareUpdateThread(PO3Control control) {
		this.control = control;
	}

	public final void run() {

		control.commandHandler.buildPacketCommand(control.firmWare,control.upGradeDatas,control.dataSize);
	}
}
