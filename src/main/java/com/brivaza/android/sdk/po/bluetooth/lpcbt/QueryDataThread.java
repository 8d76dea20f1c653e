/*
 * On a separate thread, passes the handler's last frame, minus its header, to the control's
 * queryData.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

final class QueryDataThread extends Thread {
	final PO3CommandHandler handler;

	QueryDataThread(PO3CommandHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.po3Control.queryData(PO3CommandHandler.stripHeaderOf(handler, handler.lastFrame));
	}
}
