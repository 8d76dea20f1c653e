/*
 * Forwards identify to the current control's identification step. On connection it registers that
 * control in the shared map under the colon-free MAC and notifies the device manager with state 1.
 */
package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;

final class ConnectionCallback implements ConnectionListener {

	ConnectionCallback(LPCBT422Service service) {
		super();
		this.service = service;
	}

	@Override
	public final void identify() {
		service.baseDevice.identification();
	}

	@Override
	public final void onDeviceConnected(boolean connected, BluetoothDevice device) {
		String mac = device.getAddress().replace(":", "");
		LPCBT422Service.mapBluetooth40DeviceConnected.put(mac, service.baseDevice);
		service.deviceManager.lpcbtconnectCall.notifyConnected(device,1);
	}

	final LPCBT422Service service;

}
