/*
 * Starts history retrieval when the control's offNum is nonzero; when it is zero, it reports null
 * history to the observer instead.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

final class HistoryStartThread extends Thread {
	final PO3Control control;

	HistoryStartThread(PO3Control control) {
		this.control = control;
	}

	@Override
	public void run() {
		if(control.offNum != 0) {
			control.getHistoryDatas();
		}else {
			control.observer.msgHistroyData(null);
		}
	}
}
