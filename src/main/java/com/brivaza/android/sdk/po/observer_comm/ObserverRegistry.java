/*
 * Stores PO connection observers in a Vector, in the order they were added. A notifier takes a
 * snapshot through getObservers(), so observers added during a notification are not seen until the
 * next one.
 */
package com.brivaza.android.sdk.po.observer_comm;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds the PO connection observers. The caller walks getObservers() to notify them, and observers
 * cannot be removed.
 */
public final class ObserverRegistry {

	/**
	 * 监听器集合
	 */
	private Vector listeners = new Vector();

	/**
	 * 获取监听器集合
	 */
	public Enumeration getObservers() {
		// The clone lets observers be added while a notification runs without affecting the
		// current loop.
		return ((Vector) this.listeners.clone()).elements();
	}

	/**
	 * 添加监听方法
	 */
	public void addObserver(Interface_Observer_CommMsg_PO observer) {
		// Duplicates are not checked, so an observer added twice is notified twice.
		this.listeners.add(observer);
	}
}
