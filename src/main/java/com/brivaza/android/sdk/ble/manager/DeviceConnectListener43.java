/*
 * Forwards connection events to an LPCBT43Service. identify starts identification on its
 * lpcbtDevice. A connection cancels the service's timer, records lpcbtDevice under the device's
 * MAC address with colons removed, and notifies the device manager's callback with state 1.
 */
package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;

final class DeviceConnectListener43 implements ConnectionListener {
    final LPCBT43Service service;

    DeviceConnectListener43(LPCBT43Service service) {
        this.service = service;
    }

    @Override
    public final void identify() {
        this.service.lpcbtDevice.identification();
    }

    @Override
    public final void onDeviceConnected(boolean status, BluetoothDevice device) {
        String mac = device.getAddress();
        String key = mac.replace(":", "");
        LPCBT43Service.cancelTimer(this.service);
        LPCBT43Service.mapBluetooth40DeviceConnected.put(key, this.service.lpcbtDevice);
        this.service.deviceManager.lpcbtconnectCall.notifyConnected(device, 1);
    }
}
