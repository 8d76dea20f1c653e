/*
 * Sends the WiFi-setting result to every attached Interface_Observer_HS5BT. notifyObserverResult
 * walks a cloned snapshot of the listener Vector in attach order.
 */
package com.brivaza.android.sdk.hs.observer_hs5;

import java.util.Enumeration;
import java.util.Vector;

/**
 * HS5 蓝牙设置WiFi的主题
 * 
 */
public class Subject_HS5BT {

	/**
	 * 监听器集合
	 */
	private Vector listeners = new Vector();

	/**
	 * 获取监听器集合
	 * 
	 * @return 监听器集合
	 */
	public Enumeration observers() {
		return ((Vector)Subject_HS5BT.this.listeners.clone()).elements();
	}

	/**
	 * 添加监听
	 * 
	 * @param observer
	 *          要添加的监听
	 */
	public void attach(Interface_Observer_HS5BT observer) {
		this.listeners.add(observer);
	}

	/**
	 * 移除监听
	 * 
	 * @param observer
	 *          要移除的监听
	 */
	public void detach(Interface_Observer_HS5BT observer) {
		// Vector.remove drops only the first equal entry, so an observer attached twice stays
		// attached once.
		this.listeners.remove(observer);
	}

	/**
	 * 通知设置WiFi的结果
	 * 
	 * @param result
	 *          键入布尔值
	 */
	public void notifyObserverResult(boolean result) {
		Enumeration localEnumeration = observers();
		while (localEnumeration.hasMoreElements()) {
			((Interface_Observer_HS5BT)localEnumeration.nextElement()).msgSetWiFIResult(result);
		}
	}

}
