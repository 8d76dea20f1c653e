package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothProfile;

import com.samsung.android.sdk.bt.gatt.BluetoothGatt;
import com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter;

/**
 * Keeps the service's bluetoothGatt field in step with the profile proxy. Only the GATT profile id
 * is handled; other ids are ignored.
 */
final class GattServiceListener implements BluetoothProfile.ServiceListener {
    final LPCBT422Service service;

    GattServiceListener(LPCBT422Service service) {
        this.service = service;
    }

    public final void onServiceDisconnected(int profileId) {
        if (profileId == BluetoothGattAdapter.GATT) {
            if (this.service.bluetoothGatt != null) {
                this.service.bluetoothGatt.unregisterApp();
            }

            // Cleared even when it was already null, so no stale proxy survives a disconnect.
            this.service.bluetoothGatt = null;
        }

    }

    public final void onServiceConnected(int profileId, BluetoothProfile profile) {
        if (profileId == BluetoothGattAdapter.GATT) {
            this.service.bluetoothGatt = (BluetoothGatt) profile;
            this.service.bluetoothGatt.registerApp(this.service.gattCallback);
        }

    }
}
