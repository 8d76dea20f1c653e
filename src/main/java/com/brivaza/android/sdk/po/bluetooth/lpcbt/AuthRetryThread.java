/*
 * Runs after a successful authorization that found no stored sync time. It writes a fixed default
 * sync date for the control's device when PoUtils reports that address, colons stripped, as a new
 * device.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import com.brivaza.android.sdk.po.util.PoUtils;

final class AuthRetryThread extends Thread {
	final AuthRequestThread requestThread;

	AuthRetryThread(AuthRequestThread requestThread) {
		this.requestThread = requestThread;
	}

	@Override
	public void run() {
		if(PoUtils.isNewDevice(requestThread.clickListener.dialogThread.control.context, requestThread.clickListener.dialogThread.control.getDevice().getAddress().replaceAll(":", ""))) {
			//自动写默认同步日期
			PO3Control.writeDefaultSyncTime(requestThread.clickListener.dialogThread.control, requestThread.clickListener.dialogThread.control.context, requestThread.clickListener.dialogThread.control.getDevice().getAddress().replaceAll(":", ""), "2014-9-19");
		}
	}
}
