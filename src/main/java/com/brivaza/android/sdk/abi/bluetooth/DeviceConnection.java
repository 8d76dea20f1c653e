/*
 * Mutable slot for one limb, where ABIControl stores the device, its BloodPressureDevice and a
 * connected flag. ABIControl reads device directly because the field is package-private.
 * Disconnect paths only clear connected, leaving device and connection in place.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * 设备连接对象-设备bean
 */

public final class DeviceConnection {
	
	/** 设备对象 **/
	BluetoothDevice device = null;

	/** 设备通信连接**/
	private BloodPressureDevice connection = null;

	/** 设备是否连接**/
	private boolean connected = false;

	/** 设备通信模式**/
	private int mode;
	
	public DeviceConnection(){
		
	}
	
	
	public final void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public final BloodPressureDevice getConnection() {
		return this.connection;
	}

	public final void setConnection(BloodPressureDevice connection) {
		this.connection = connection;
	}

	public final boolean isConnected() {
		return this.connected;
	}

	public final void setConnected(boolean connected) {
		this.connected = connected;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}
	
	
}
