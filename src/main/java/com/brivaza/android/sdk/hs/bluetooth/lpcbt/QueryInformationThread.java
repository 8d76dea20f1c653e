/*
 * Sends the firmware-update query command from its own thread, so HS4Control.queryInformation
 * returns right away.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

/**
 * 开始请求固件升级
 * 
 */
final class QueryInformationThread extends Thread {
	final HS4Control control;

	QueryInformationThread(HS4Control control) {
		this.control = control;
	}

	@Override
	public final void run() {
		this.control.protocol.buildQueryCommand();
	}
}
