package com.brivaza.android.sdk.am.observer_comm;

/**
 * BleConnectCallback calls both methods with the device MAC and the type "AM3" or "AM3S".
 */
public abstract interface Interface_Observer_CommMsg_AM {
	/**
	 * 连接成功的回调
	 */
	public void msgDeviceConnect_Am(String mac, String devType);

	/**
	 * 连接断开的回调
	 */
	public void msgDeviceDisconnect_Am(String mac, String devType);
}
