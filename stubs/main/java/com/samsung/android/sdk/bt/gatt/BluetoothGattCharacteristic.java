// Stand-in for com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic of the Samsung BLE SDK
// (served by no registry); only the members the SDK calls.
package com.samsung.android.sdk.bt.gatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothGattCharacteristic {
	private final UUID uuid;
	private byte[] value;
	final List<BluetoothGattDescriptor> descriptors = new ArrayList<BluetoothGattDescriptor>();

	public BluetoothGattCharacteristic(UUID uuid) {
		this.uuid = uuid;
	}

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

	public BluetoothGattDescriptor getDescriptor(UUID uuid) {
		for (BluetoothGattDescriptor descriptor : descriptors) {
			if (descriptor.getUuid().equals(uuid)) {
				return descriptor;
			}
		}
		return null;
	}
}
