/*
 * Holds observers in a Vector. notifyDisconnect walks a clone and calls each observer on the
 * caller's thread, in the order added. Only disconnect has a notify method here, and there is no
 * removal.
 */
package com.brivaza.android.sdk.bg.observer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Fans BG connect, disconnect and headset events out to observers, and cannot remove them.
 */
public final class BgMsgSubject {

	/**
	 * 监听器集合
	 */
	private Vector listeners = new Vector();

	/**
	 * 获取监听器集合 (a snapshot, so observers added during a notification wait for the next one)
	 */
	public Enumeration getObservers() {
		// A public method, so other code can iterate the same snapshot to deliver other events.
		return ((Vector)this.listeners.clone()).elements();
	}

	/**
	 * 添加监听方法
	 */
	public void addObserver(Interface_Observer_BGCoomMsg observer) {
		this.listeners.add(observer);
	}

	/**
	 * 通知设备已断开
	 */
	public void notifyDisconnect(String mac, String devType) {
		Enumeration localEnumeration = getObservers();
		while (localEnumeration.hasMoreElements()) {
			((Interface_Observer_BGCoomMsg)localEnumeration.nextElement()).msgDeviceDisconnect_Bg(mac, devType);
		}
	}
}
