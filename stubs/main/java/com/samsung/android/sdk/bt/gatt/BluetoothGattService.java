// Stand-in for com.samsung.android.sdk.bt.gatt.BluetoothGattService of the Samsung BLE SDK (served by no
// registry); only the members the SDK calls.
package com.samsung.android.sdk.bt.gatt;

import java.util.UUID;

public class BluetoothGattService {
	private final UUID uuid;
	private final BluetoothGattCharacteristic[] characteristics;

	public BluetoothGattService(UUID uuid, BluetoothGattCharacteristic... characteristics) {
		this.uuid = uuid;
		this.characteristics = characteristics;
	}

	public UUID getUuid() {
		return uuid;
	}

	public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
		for (BluetoothGattCharacteristic characteristic : characteristics) {
			if (characteristic.getUuid().equals(uuid)) {
				return characteristic;
			}
		}
		return null;
	}
}
