package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothProfile;

import com.samsung.android.sdk.bt.gatt.BluetoothGatt;

/**
 * Keeps the service's bluetoothGatt field in step with the profile proxy. Only profile id 7 is
 * handled; other ids are ignored.
 */
final class GattServiceListener implements BluetoothProfile.ServiceListener {
    final LPCBT422Service service;

    GattServiceListener(LPCBT422Service service) {
        this.service = service;
    }

    public final void onServiceDisconnected(int profileId) {
        if (profileId == 7) {
            if (this.service.bluetoothGatt != null) {
                this.service.bluetoothGatt.unregisterApp();
            }

            // Cleared even when it was already null, so no stale proxy survives a disconnect.
            this.service.bluetoothGatt = null;
        }

    }

    public final void onServiceConnected(int profileId, BluetoothProfile profile) {
        if (profileId == 7) {
            this.service.bluetoothGatt = (BluetoothGatt) profile;
            this.service.bluetoothGatt.registerApp(this.service.gattCallback);
        }

    }
}
