/*
 * Parses every buffered history record in order with PoUtils, using the device address without
 * colons and the service's firmware version. Each parsed record is reported through
 * msgHistroyData.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import com.brivaza.android.sdk.po.util.PoUtils;

final class HistoryDataThread extends Thread {
	final PO3Control control;

	HistoryDataThread(PO3Control control) {
		this.control = control;
	}

	@Override
	public void run() {
		for(int i = 0; i < control.historyData.size(); i++) {
			control.observer.msgHistroyData(PoUtils.parseHistoryData(control.context, control.getDevice().getAddress().replaceAll(":", ""),
					control.service.getiDPS().getFirmVersion(), control.historyData.get(i)));
		}
	}
}
