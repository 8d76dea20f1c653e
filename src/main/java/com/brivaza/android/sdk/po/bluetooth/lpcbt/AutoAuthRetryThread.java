/*
 * Writes a fixed default sync date through PO3Control.writeDefaultSyncTime when PoUtils treats the
 * control's device address, with colons removed, as a new device.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import com.brivaza.android.sdk.po.util.PoUtils;

final class AutoAuthRetryThread extends Thread {
	final PO3Control control;

	AutoAuthRetryThread(PO3Control control) {
		this.control = control;
	}

	@Override
	public void run() {
		if(PoUtils.isNewDevice(control.context, control.getDevice().getAddress().replaceAll(":", ""))) {
			//自动写默认同步日期
			PO3Control.writeDefaultSyncTime(control, control.context, control.getDevice().getAddress().replaceAll(":", ""), "2014-9-19");
		}
	}
}
