/*
 * Timer task that ends a scan: when it fires, it sets the service idle with scan(false) and
 * broadcasts MSG_BLE_IDLE.
 */
package com.brivaza.android.sdk.ble.manager;

import android.content.Intent;

import com.brivaza.android.sdk.device.DeviceManager;

import java.util.TimerTask;

final class ScanTimeoutTask extends TimerTask {

	ScanTimeoutTask(LPCBT422Service service) {
		super();
		this.service = service;
	}

	@Override
	public final void run() {
		service.scan(false); // true = scan for peripherals
									// false = idle

		service.sendBroadcast(new Intent(
				DeviceManager.MSG_BLE_IDLE));
	}

	final LPCBT422Service service;
}
