/*
 * Keeps ByteListener objects, the same interface ByteDispatcher serves, and passes each byte array
 * to every onBytes. It iterates a clone, so listeners added during delivery only see later arrays.
 */
package com.brivaza.android.sdk.hs.e;

import com.brivaza.android.sdk.hs.c.ByteListener;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 接收到新的数据时触发事件给到订阅者。 设计成回调模式
 */
public final class RawDataDispatcher {
	private Vector listeners = new Vector();

	public final void addListener(ByteListener listener) {
		this.listeners.add(listener);
	}

	public final void notifyBytes(byte[] bytes) {
		Enumeration enumer = ((Vector)this.listeners.clone()).elements();
		while (enumer.hasMoreElements()) {
			ByteListener listener = (ByteListener)enumer.nextElement();
			listener.onBytes(bytes);
		}
	}
}
