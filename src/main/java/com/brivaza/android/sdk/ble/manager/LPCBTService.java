/*
 * Contract shared by the BLE service variants. It holds the name fragments used to recognise
 * device types in advertised names, result codes, and the connect, send, disconnect and scan
 * operations. It also holds one map of connected device controls keyed by colon-free MAC.
 */
package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface LPCBTService {
		public static final String BLE_AM3_NAME = "Activity";
		public static final String BLE_AM3S_NAME = "AM3S";
		public static final String BLE_PO3_NAME = "Pulse";
		public static final String BLE_HS4_NAME = "Body Scale";

		public static final int LPCBTDEVICE_FOUND = 101;
		public static final int LPCBTDEVICE_CONNECTED = 102;
		public static final int LPCBTDEVICE_DISCONNECT = 103;
		public static final int LPCBTDEVICE_SUCCESS = 104;
		public static final int LPCBTDEVICE_FAIL = 105;
		public static final int LPCBTDEVICE_IDPS = 106;
	/**
	 * Map<String,BaseDevice> mac,lpcbtDevice;
	 */
	Map mapBluetooth40DeviceConnected=new ConcurrentHashMap();

	void connect(BluetoothDevice device, boolean autoConnect);
	void sendData(BluetoothDevice device, byte[] data, BaseCommand command) ;
	void disconnect(BluetoothDevice device);
	DeviceInfo getiDPS();
	String getFirmVersion(String mac);
	Context getContext();
	void discoverService();
	/**
	 * 搜索设备
	 */
	public void scanLpcbtDevice();
	void stopLpcbtDevice();
}
