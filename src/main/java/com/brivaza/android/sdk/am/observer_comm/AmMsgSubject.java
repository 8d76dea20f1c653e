/*
 * Keeps observers in a Vector and calls each one on the caller's thread, in the order they were
 * added. Each notification walks a clone, so an observer added from inside a callback is first
 * called on the next event. There is no removal, so an observer stays for the life of this
 * subject.
 */
package com.brivaza.android.sdk.am.observer_comm;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Fans AM connect and disconnect events out to observers, and cannot remove them.
 */
public final class AmMsgSubject {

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
		// The clone lets observers be added while a notification runs without affecting the
		// current loop.
		return ((Vector)AmMsgSubject.this.listeners.clone()).elements();
	}

	/**
	 * 添加监听方法
	 * 
	 * @param observer
	 *          被监听对象
	 */
	public void addObserver(Interface_Observer_CommMsg_AM observer) {
		// There is no duplicate check, so adding the same observer twice gets it called twice per
		// event.
		this.listeners.add(observer);
	}

	/**
	 * 通知设备已连接
	 */
	public void notifyDeviceConnected(String mac, String devType) {
		// Both notify methods pass mac and devType on unchanged.
		Enumeration localEnumeration = observers();
		while (localEnumeration.hasMoreElements()) {
			((Interface_Observer_CommMsg_AM)localEnumeration.nextElement()).msgDeviceConnect_Am(mac, devType);
		}
	}

	/**
	 * 通知设备已断开
	 */
	public void notifyDeviceDisconnected(String mac, String devType) {
		Enumeration localEnumeration = observers();
		while (localEnumeration.hasMoreElements()) {
			((Interface_Observer_CommMsg_AM)localEnumeration.nextElement()).msgDeviceDisconnect_Am(mac, devType);
		}
	}
}
