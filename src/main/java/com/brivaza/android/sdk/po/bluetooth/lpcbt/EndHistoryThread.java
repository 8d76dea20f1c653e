/*
 * Calls the control's endHistoryDatas on its own thread after handleResponse has reset its history
 * state.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

final class EndHistoryThread extends Thread {
	final PO3CommandHandler handler;
	
	EndHistoryThread(PO3CommandHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void run() {
		handler.po3Control.endHistoryDatas();
	}
}
