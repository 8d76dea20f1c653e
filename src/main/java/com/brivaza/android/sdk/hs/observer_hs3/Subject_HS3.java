/*
 * Fans out HS3 scale events to every attached Interface_Observer_HS3: errors, offline data,
 * results, user status and connect results. Each notify method takes a snapshot of the listener
 * Vector from observers() and calls the matching callback on each listener in attach order.
 * Attaching or detaching during a notify has no effect on the round already under way.
 */
package com.brivaza.android.sdk.hs.observer_hs3;

import java.util.Enumeration;
import java.util.Vector;

/**
 * HS3 秤的主题
 * 
 */
public class Subject_HS3 {

	/**
	 * 体重称监听列表
	 */
	private Vector listeners = new Vector();

	/**
	 * 供方法内部调用，获取监听器集合
	 * 
	 * @return 返回收听者列表
	 */
	public Enumeration observers() {
		// Public, so outside code can iterate the same snapshot; the clone keeps later attach or
		// detach calls from changing an enumeration already in use.
		return ((Vector)Subject_HS3.this.listeners.clone()).elements();
	}

	/**
	 * 体重称主动添加监听方法
	 * 
	 * @param observer
	 *          被监听对象
	 */
	public void attach(Interface_Observer_HS3 observer) {
		// Duplicates are kept, so attaching the same observer twice makes each notify reach it
		// twice.
		this.listeners.add(observer);
	}

	/**
	 * 体重称移除连接监听
	 * 
	 * @param observer
	 */
	public void detach(Interface_Observer_HS3 observer) {
		// Vector.remove drops only the first equal entry and does nothing when the observer is
		// absent.
		this.listeners.remove(observer);
	}

	/**
	 * 错误信息回调
	 * 
	 * @param paramInt
	 *          抛出输入的错误标识
	 */
	public void notifyObserverErrorMsg(int paramInt) {
		// A callback that throws ends the loop, so listeners attached after it miss this error.
		Enumeration localEnumeration = observers();

		while (localEnumeration.hasMoreElements()) {
			((Interface_Observer_HS3)localEnumeration.nextElement()).msgError(paramInt);
		}
	}

	/**
	 * 离线数据回调
	 * 
	 * @param paramString
	 */
	public void notifyObserveroffLineData(String paramString) {
		Enumeration localEnumeration = observers();

		while (localEnumeration.hasMoreElements()) {
			((Interface_Observer_HS3)localEnumeration.nextElement()).msgoffLineData(paramString);
		}
	}

	/**
	 * 返回测量结果
	 * 
	 * @param paramString
	 */
	public void notifyObserverResult(String paramString) {
		Enumeration localEnumeration = observers();

		while (localEnumeration.hasMoreElements()) {
			((Interface_Observer_HS3)localEnumeration.nextElement()).msgResult(paramString);
		}
	}

	/**
	 * 回调用户状态
	 * 
	 * @param paramInt
	 */
	public void notifyObserverUserStatus(int paramInt) {
		Enumeration localEnumeration = observers();

		while (localEnumeration.hasMoreElements()) {
			((Interface_Observer_HS3)localEnumeration.nextElement()).msgUserStatus(paramInt);
		}
	}

	/**
	 * 回调连接设备状态
	 * 
	 * @param isFlag
	 *          true 连接成功，false 连接失败
	 */
	public void notifyObserverConnectResult(boolean isFlag) {
		Enumeration localEnumeration = observers();

		while (localEnumeration.hasMoreElements()) {
			((Interface_Observer_HS3)localEnumeration.nextElement()).msgConnectResult(isFlag);
		}
	}
}
