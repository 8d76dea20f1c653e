/*
 * Each notify method takes a snapshot with observers() and forwards one Interface_Observer_BG call
 * synchronously on the caller's thread. Because attach clears the list first, it holds zero or one
 * observer. A later attach replaces the earlier one without notice, and there is no detach.
 */
package com.brivaza.android.sdk.bg.observer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds at most one observer, because attach() replaces any earlier one.
 */
public class Subject_BG {
	private Vector observerList;

	public Subject_BG(){
		observerList = new Vector();
	}

	/**
	 * Because of the clone, an attach made inside a callback takes effect only for later
	 * notifications; the current loop still calls the old observer.
	 */
	public Enumeration observers(){
		return ((Vector)observerList.clone()).elements();
	}

	//更改为单一观察者
	public void attach(Interface_Observer_BG observer){
		// Clearing before adding keeps at most one entry, even when the same observer is attached
		// again.
		observerList.clear();
		observerList.add(observer);
	}

	/**
	 * With no observer attached, each notify method does nothing.
	 */
	public void notifyObserverDeviceReady(){
		for(Enumeration e =observers();e.hasMoreElements();){
			((Interface_Observer_BG)e.nextElement()).msgDeviceReady();
		}
	}

	public void notifyObserverUserStatus(int status){
		for(Enumeration e =observers();e.hasMoreElements();){
			((Interface_Observer_BG)e.nextElement()).msgUserStatus(status);
		}
	}

	public void notifyObserverErrorMsg(int status){
		for(Enumeration e =observers();e.hasMoreElements();){
			((Interface_Observer_BG)e.nextElement()).msgError(status);
		}
	}

	public void notifyObserverStripIn(){
		for(Enumeration e =observers();e.hasMoreElements();){
			((Interface_Observer_BG)e.nextElement()).msgStripIn();
		}
	}

	public void notifyObserverGetBlood(){
		for(Enumeration e =observers();e.hasMoreElements();){
			((Interface_Observer_BG)e.nextElement()).msgGetBlood();
		}
	}

	public void notifyObserverResult(int result){
		// The result and status ints are passed through unchanged.
		for(Enumeration e =observers();e.hasMoreElements();){
			((Interface_Observer_BG)e.nextElement()).msgResult(result);
		}
	}

	public void notifyObserverStripOut(){
		for(Enumeration e =observers();e.hasMoreElements();){
			((Interface_Observer_BG)e.nextElement()).msgStripOut();
		}
	}

	public void notifyObserverPowerOff(){
		for(Enumeration e =observers();e.hasMoreElements();){
			((Interface_Observer_BG)e.nextElement()).msgPowerOff();
		}
	}
}
