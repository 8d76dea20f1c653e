/*
 * Sends device events to a single Interface_Observer_BP. attach replaces any earlier observer.
 * Each notify method walks a cloned snapshot of the list and calls the matching callback with its
 * arguments, unchanged. Because the snapshot is taken per call, an attach or detach made inside a
 * callback takes effect from the next notification. Detaching an observer that is not current
 * leaves the list unchanged.
 */
package com.brivaza.android.sdk.bp.observer_bp;

import java.util.Enumeration;
import java.util.Vector;

public class Subject_BP {
	private Vector observerList;
	
	public Subject_BP(){
		observerList = new Vector();
	}
	
	public Enumeration observers(){
		// The Vector clone gives each notify loop its own copy, and callbacks run on the thread
		// that called the notify method.
		return ((Vector)observerList.clone()).elements();
	}
	
	//更改为单一观察者
	public void attach(Interface_Observer_BP observer){
		// Clearing first keeps the list at one entry. Attaching the same observer twice still
		// leaves a single entry.
		observerList.clear();
		observerList.add(observer);
	}
	
	public void detach(Interface_Observer_BP observer){
		observerList.remove(observer);
	}
	
	public void notifyObserverInden(){
		for(Enumeration e =observers();e.hasMoreElements();){
			((Interface_Observer_BP)e.nextElement()).msgInden();
		}		
	}
	
	public void notifyObserverBattery(int battery){
		for(Enumeration e=observers();e.hasMoreElements();)
			((Interface_Observer_BP)e.nextElement()).msgBattery(battery);
	}
	
	public void notifyObserverUserStatus(int status){
		for(Enumeration e =observers();e.hasMoreElements();){
			((Interface_Observer_BP)e.nextElement()).msgUserStatus(status);
		}		
	}
	
	public void notifyObserverErrorMsg(int status){
		for(Enumeration e =observers();e.hasMoreElements();){
			((Interface_Observer_BP)e.nextElement()).msgError(status);
		}		
	}
	
	public void notifyObserverAngle(int angle){
		for(Enumeration e =observers();e.hasMoreElements();){
			((Interface_Observer_BP)e.nextElement()).msgAngle(angle);
		}		
	}

	public void notifyObserverZoreIng() {
		for(Enumeration e =observers();e.hasMoreElements();){
			((Interface_Observer_BP)e.nextElement()).msgZeroIng();
		}
	}

	public void notifyObserverZoreOver() {
		for(Enumeration e =observers();e.hasMoreElements();){
			((Interface_Observer_BP)e.nextElement()).msgZeroOver();
		}
	}

	public void notifyObserverPressure(int pressure) {
		for(Enumeration e =observers();e.hasMoreElements();){
			((Interface_Observer_BP)e.nextElement()).msgPressure(pressure);
		}
	}

	/**
	 * The wave array is handed on as the same reference, so the observer sees the caller's array
	 * and any later changes to it.
	 */
	public void notifyObserverMeasure(int pressure, int[] wave, boolean isZoreOver) {
		for(Enumeration e =observers();e.hasMoreElements();){
			((Interface_Observer_BP)e.nextElement()).msgMeasure(pressure, wave, isZoreOver);
		}
	}
	
	public void notifyObserverPowerOff(){
		for(Enumeration e =observers();e.hasMoreElements();){
			((Interface_Observer_BP)e.nextElement()).msgPowerOff();
		}	
	}
	
	/**
	 * param is also passed as the same array reference, without a copy.
	 */
	public void notifyObserverResult(final int[] param) {
		for(Enumeration e =observers();e.hasMoreElements();){
			((Interface_Observer_BP)e.nextElement()).msgResult(param);
		}
	}
}
