/*
 * Tells every registered Interface_Observer_CommMsg_HS when a device connects or disconnects,
 * passing its MAC and device type. Both notify methods walk a snapshot from observers() in
 * registration order. WiFiCommManager sends HS5WIFI events through an instance that init replaces
 * on each call.
 */
package com.brivaza.android.sdk.hs.observer_comm;

import java.util.Enumeration;
import java.util.Vector;

public final class CommSubject {

	/**
	 * 监听器集合
	 */
	private Vector listeners = new Vector();

	/**
	 * 供方法通知体内调用，获取监听器集合
	 * 
	 * @return 返回数据
	 */
	private Enumeration observers() {
		// Cloning first means an observer added inside a callback is not reached until the next
		// notice.
		return ((Vector)CommSubject.this.listeners.clone()).elements();
	}

	/**
	 * 添加监听方法
	 * 
	 * @param observer
	 *          被监听对象
	 */
	public void addObserver(Interface_Observer_CommMsg_HS observer) {
		// Duplicates are kept, so an observer added twice is notified twice.
		this.listeners.add(observer);
	}

	/**
	 * 通知设备已连接
	 */
	public void notifyConnect(String mac, String devType) {
		Enumeration localEnumeration = observers();
		while (localEnumeration.hasMoreElements()) {
			((Interface_Observer_CommMsg_HS)localEnumeration.nextElement()).msgDeviceConnect_Hs(mac, devType);
		}
	}

	/**
	 * 通知设备已断开
	 */
	public void notifyDisconnect(String mac, String devType) {
		Enumeration localEnumeration = observers();
		while (localEnumeration.hasMoreElements()) {
			((Interface_Observer_CommMsg_HS)localEnumeration.nextElement()).msgDeviceDisconnect_Hs(mac, devType);
		}
	}
}
