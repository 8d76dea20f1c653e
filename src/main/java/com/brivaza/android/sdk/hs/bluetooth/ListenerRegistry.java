/*
 * Keeps MessageListeners in a Vector in registration order and passes each received message to all
 * of them, forwarding only channel and data and dropping code; a listener added twice is called
 * twice.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 监听者注册与数据分发实现
 * 
 */
public final class ListenerRegistry implements DataDispatcher {

	final private Vector listeners = new Vector();

	public final void addListener(MessageListener listener) {
		this.listeners.add(listener);
	}

	public final void onDataReceived(int channel, int code, byte[] data) {
		MessageListener listener;
		for (Enumeration e = this.listeners.elements(); e.hasMoreElements(); listener.onMessage(channel, data)) {
			listener = (MessageListener) e.nextElement();
		}
	}
}
