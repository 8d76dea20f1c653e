// Stand-in for com.samsung.android.sdk.bt.gatt.BluetoothGattDescriptor of the Samsung BLE SDK (served by
// no registry); only the members the SDK calls.
package com.samsung.android.sdk.bt.gatt;

public class BluetoothGattDescriptor {
	public static final byte[] ENABLE_NOTIFICATION_VALUE = { 0x01, 0x00 };

	private BluetoothGattCharacteristic characteristic;

	public BluetoothGattCharacteristic getCharacteristic() {
		return characteristic;
	}

	/**
	 * Drops the value here; the SDK's class stores it.
	 */
	public boolean setValue(byte[] value) {
		return true;
	}
}
