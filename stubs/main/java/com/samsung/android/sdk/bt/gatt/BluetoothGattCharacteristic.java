// Stand-in for com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic of the Samsung BLE SDK
// (served by no registry); only the members the SDK calls.
package com.samsung.android.sdk.bt.gatt;

import java.util.UUID;

public class BluetoothGattCharacteristic {
	private UUID uuid;
	private byte[] value;

	public UUID getUuid() {
		return uuid;
	}

	public byte[] getValue() {
		return value;
	}

	public boolean setValue(byte[] value) {
		this.value = value;
		return true;
	}

	/**
	 * Always null here; the SDK's class finds it by UUID.
	 */
	public BluetoothGattDescriptor getDescriptor(UUID uuid) {
		return null;
	}
}
