/*
 * Turns message codes into connect calls on the service. Code 11 connects with no device and no
 * auto-connect, and code 12 auto-connects to the service's selected device.
 */
package com.brivaza.android.sdk.ble.manager;

import android.os.Handler;
import android.os.Message;

final class ConnectHandler extends Handler {

	ConnectHandler(LPCBT422Service service) {
		super();
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 11:
			service.connect(null, false);
			break;
		case 12:
			service.connect(service.selectedDevice, true);
			break;
		}
	}

	final LPCBT422Service service;
}
