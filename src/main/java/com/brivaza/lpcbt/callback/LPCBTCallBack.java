/*
 * Callback contract through which an LPCBT link reports scans, connection changes, service
 * discovery, notifications and descriptor or characteristic reads and writes to one listener.
 * Reads report both the GATT status and the UUID they concern.
 */
package com.brivaza.lpcbt.callback;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/**
 * Events of an LPCBT link. Status values are the GATT status codes (0 = success); newState is a
 * BluetoothProfile state (2 connected, 0 disconnected).
 */
public interface LPCBTCallBack {
	void onConnectionStateChange(BluetoothDevice device, int status, int newState);

	void onCharacteristicChanged(BluetoothDevice device, byte[] value);

	/**
	 * The separate result flag lets a listener tell the outcome of the read request apart from the
	 * GATT status code.
	 */
	void onCharacteristicRead(byte[] value, UUID uuid, int status, boolean result);

	void onDescriptorRead(byte[] value, UUID uuid, int status);

	void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);

	void onServicesDiscovered(BluetoothDevice device, int status);

	/**
	 * Carries no device, UUID or status, so a listener cannot tell which descriptor write finished
	 * or whether it succeeded.
	 */
	void onDescriptorWrite();
}
