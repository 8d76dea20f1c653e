/*
 * Callback that reports whether setting WiFi over Bluetooth succeeded.
 */
package com.brivaza.android.sdk.hs.observer_hs5;

public abstract interface Interface_Observer_HS5BT {
	/**
	 * 回调设置WiFi的结果
	 * 
	 * @param result
	 */
	public void msgSetWiFIResult(boolean result);

}
