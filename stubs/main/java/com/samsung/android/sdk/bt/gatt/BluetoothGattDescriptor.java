// Stand-in for com.samsung.android.sdk.bt.gatt.BluetoothGattDescriptor of the Samsung BLE SDK (served by
// no registry); only the members the SDK calls.
package com.samsung.android.sdk.bt.gatt;

import java.util.UUID;

public class BluetoothGattDescriptor {
	public static final byte[] ENABLE_NOTIFICATION_VALUE = { 0x01, 0x00 };

	private final UUID uuid;
	private final BluetoothGattCharacteristic characteristic;
	private byte[] value;

	public BluetoothGattDescriptor(UUID uuid, BluetoothGattCharacteristic characteristic) {
		this.uuid = uuid;
		this.characteristic = characteristic;
		characteristic.descriptors.add(this);
	}

	public UUID getUuid() {
		return uuid;
	}

	public BluetoothGattCharacteristic getCharacteristic() {
		return characteristic;
	}

	public boolean setValue(byte[] value) {
		this.value = value;
		return true;
	}
}
