/*
 * Callbacks for device connect and disconnect, each given the MAC and the device type string.
 */
package com.brivaza.android.sdk.hs.observer_comm;

public abstract interface Interface_Observer_CommMsg_HS {
	/**
	 * 连接成功的回调
	 */
	public void msgDeviceConnect_Hs(String mac, String devType);

	/**
	 * 连接断开的回调
	 */
	public void msgDeviceDisconnect_Hs(String mac, String devType);
}
