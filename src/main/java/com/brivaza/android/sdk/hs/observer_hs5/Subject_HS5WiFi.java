/*
 * Fans out HS5 WiFi scale events to every attached Interface_Observer_HS5WiFi: user status,
 * connect status, live and stable weight, results and offline data. Each notify method takes a
 * snapshot of the listener Vector from observers() and calls the matching callback on each
 * listener in attach order. Listeners attached or detached during a notify don't change that
 * round.
 */
package com.brivaza.android.sdk.hs.observer_hs5;

import java.util.Enumeration;
import java.util.Vector;

/**
 * HS5 WiFi 秤的主题
 * 
 */
public class Subject_HS5WiFi {
	
	/**
	 * 监听器的集合
	 */
	private Vector listeners = new Vector();

	/**
	 * 获取监听器的集合
	 * 
	 * @return Enumeration
	 */
	public Enumeration observers() {
		// Public, so outside code can iterate the same snapshot; the clone keeps later attach or
		// detach calls from changing an enumeration already in use.
		return ((Vector)Subject_HS5WiFi.this.listeners.clone()).elements();
	}

	/**
	 * 添加监听到监听集合里面
	 * 
	 * @param observer
	 *          要添加的监听
	 */
	public void attach(Interface_Observer_HS5WiFi observer) {
		// Duplicates are kept, so attaching one observer twice makes each notify reach it twice.
		this.listeners.add(observer);
	}

	/**
	 * 移除
	 * 
	 * @param observer
	 *          要移除的监听
	 */
	public void detach(Interface_Observer_HS5WiFi observer) {
		// Vector.remove drops only the first equal entry and does nothing when the observer is
		// absent.
		this.listeners.remove(observer);
	}

	/**
	 * 用户状态回调
	 * 
	 * @param paramInt
	 *          传入WiFi秤的用户状态
	 */
	public void notifyObserverUserStatus(int paramInt) {
		// A callback that throws ends the loop here and in every other notify method, so later
		// listeners miss that event.
		Enumeration localEnumeration = observers();

		while (localEnumeration.hasMoreElements()) {
			((Interface_Observer_HS5WiFi)localEnumeration.nextElement()).msgUserStatus(paramInt);
		}
	}

	/**
	 * WiFi秤连接状态
	 * 
	 * @param paramInt
	 *          传入状态参数
	 */
	public void notifyObserverConnectStatus(int paramInt) {
		Enumeration localEnumeration = observers();

		while (localEnumeration.hasMoreElements()) {
			((Interface_Observer_HS5WiFi)localEnumeration.nextElement()).msgConnectStatus(paramInt);
		}
	}

	/**
	 * 实时体重数据上传
	 * 
	 * @param paramFloat
	 *          传入实时体重数据
	 */
	public void notifyObserverRealWeight(float paramFloat) {
		Enumeration localEnumeration = observers();

		while (localEnumeration.hasMoreElements()) {
			((Interface_Observer_HS5WiFi)localEnumeration.nextElement()).msgRealWeight(paramFloat);
		}
	}

	/**
	 * 稳定体重数据上传
	 * 
	 * @param paramFloat
	 *          传入稳定体重数据
	 */
	public void notifyObserverStabWeight(float paramFloat) {
		Enumeration localEnumeration = observers();

		while (localEnumeration.hasMoreElements()) {
			((Interface_Observer_HS5WiFi)localEnumeration.nextElement()).msgStabWeight(paramFloat);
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
			((Interface_Observer_HS5WiFi)localEnumeration.nextElement()).msgResult(paramString);
		}
	}

	/**
	 * 离线数据上传
	 * 
	 * @param paramString
	 */
	 public void notifyObserverOfflineData(String paramString) {
		Enumeration localEnumeration = observers();

		while (localEnumeration.hasMoreElements()) {
			((Interface_Observer_HS5WiFi)localEnumeration.nextElement()).msgOfflineData(paramString);
		}
	}
}
