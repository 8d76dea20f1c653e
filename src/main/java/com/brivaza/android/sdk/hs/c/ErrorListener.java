/*
 * Callback that ErrorDispatcher calls with the BluetoothDevice passed to notifyErr.
 */
package com.brivaza.android.sdk.hs.c;

import android.bluetooth.BluetoothDevice;

/**
 * 设备出错的回调
 */
public interface ErrorListener {
	public void msgErr(BluetoothDevice baseDevice);
}
