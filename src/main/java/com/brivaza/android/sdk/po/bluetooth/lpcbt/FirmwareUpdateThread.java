package com.brivaza.android.sdk.po.bluetooth.lpcbt;

/**
 * Sends firmware on its own thread, so queryData returns at once.
 */
final class FirmwareUpdateThread extends Thread {

	final PO3Control PO3Control;

	FirmwareUpdateThread(PO3Control control) {
		this.PO3Control = control;
	}

	public final void run() {

		PO3Control.commandHandler.buildPacketCommand(PO3Control.firmWare,PO3Control.upGradeDatas,PO3Control.dataSize);
	}
}
