/*
 * Calls endRealTimeDatas and then endRealTimeDatasEx on the control, in that order, on a separate
 * thread.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

final class RealTimeDataThread extends Thread {
	final PO3CommandHandler handler;
	
	RealTimeDataThread(PO3CommandHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void run() {
		handler.po3Control.endRealTimeDatas();
		handler.po3Control.endRealTimeDatasEx();
	}
}
