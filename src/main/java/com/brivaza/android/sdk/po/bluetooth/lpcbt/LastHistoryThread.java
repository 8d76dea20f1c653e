/*
 * Calls the control's lastHistoryDatas on its own thread once the final history packet has been
 * forwarded.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

final class LastHistoryThread extends Thread {
	final PO3CommandHandler handler;
	
	LastHistoryThread(PO3CommandHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void run() {
		handler.po3Control.lastHistoryDatas();
	}
}
