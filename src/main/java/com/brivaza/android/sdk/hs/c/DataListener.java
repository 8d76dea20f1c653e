/*
 * Callback that DataDispatcher calls with each byte array it is given.
 */
package com.brivaza.android.sdk.hs.c;

/**
 * 设备主动上传数据的回调
 */
public interface DataListener {
	public void msgInitiative(byte[] bytes);
}
