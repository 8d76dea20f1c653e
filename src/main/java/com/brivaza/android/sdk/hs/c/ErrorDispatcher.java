/*
 * Keeps ErrorListener objects in a Vector and calls msgErr on each with the given BluetoothDevice.
 * It iterates a clone, so listeners added during a notice join only later calls.
 */
package com.brivaza.android.sdk.hs.c;

import android.bluetooth.BluetoothDevice;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 设备出错时触发事件给到订阅者。 设计成回调模式
 */
public final class ErrorDispatcher {
	private Vector listeners = new Vector();

	public final void addListener(ErrorListener listener) {
		this.listeners.add(listener);
	}

	public final void notifyErr(BluetoothDevice baseDevice) {
		Enumeration enumer = ((Vector)this.listeners.clone()).elements();
		while (enumer.hasMoreElements()) {
			ErrorListener listener = (ErrorListener)enumer.nextElement();
			listener.msgErr(baseDevice);
		}
	}
}
