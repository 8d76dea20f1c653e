/*
 * Runs the control's readyUpdate on its own thread after handleResponse receives a 2-byte -46
 * frame.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

final class ReadyUpdateThread extends Thread {
	final PO3CommandHandler handler;
	
	ReadyUpdateThread(PO3CommandHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void run() {
		handler.po3Control.readyUpdate();
	}
}
