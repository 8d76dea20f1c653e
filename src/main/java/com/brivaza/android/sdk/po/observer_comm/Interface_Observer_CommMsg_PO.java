package com.brivaza.android.sdk.po.observer_comm;

/**
 * BleConnectCallback calls both methods with the device MAC and the type "PO3".
 */
public abstract interface Interface_Observer_CommMsg_PO {
	/**
	 * 连接成功的回调
	 */
	public void msgDeviceConnect_Po(String mac, String devType);

	/**
	 * 连接断开的回调
	 */
	public void msgDeviceDisconnect_Po(String mac, String devType);
}
