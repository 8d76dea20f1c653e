// Stand-in for com.samsung.android.sdk.bt.gatt.BluetoothGattService of the Samsung BLE SDK (served by no
// registry); only the members the SDK calls. The stand-in BluetoothGatt offers none.
package com.samsung.android.sdk.bt.gatt;

import java.util.UUID;

public class BluetoothGattService {
	private UUID uuid;

	public UUID getUuid() {
		return uuid;
	}

	/**
	 * Always null here; the SDK's class finds it by UUID.
	 */
	public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
		return null;
	}
}
