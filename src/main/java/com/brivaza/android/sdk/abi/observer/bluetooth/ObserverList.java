/*
 * Holds observers in a private Vector, and each notify call walks a snapshot of that Vector, so
 * changes made to the list during a walk do not affect it.
 */
package com.brivaza.android.sdk.abi.observer.bluetooth;

import java.util.Enumeration;
import java.util.Vector;

public final class ObserverList {
	private Vector observers;

	public ObserverList() {
		observers = new Vector();
	}

	/**
	 * Returns an enumeration over a shallow copy taken at call time, so later additions or
	 * removals are not reflected in it.
	 */
	public final Enumeration getObservers() {
		Vector v = (Vector) observers.clone();
		return v.elements();
	}

	public final void notifyUserStatus(int status) {
		for (Enumeration e = getObservers(); e.hasMoreElements();) {
			e.nextElement();
		}
	}
	
	public final void notifyBattery(int percentage){
	    for(Enumeration e = getObservers(); e.hasMoreElements();){
		e.nextElement();
	    }
	}
	
	public final void notifyAngle(int angle){
	    for(Enumeration e = getObservers(); e.hasMoreElements();){
		e.nextElement();
	    }
	}
	
	public final void notifyMeasure(int pressure, int[] wave, boolean isSecondary){
	    for (Enumeration e = getObservers(); e.hasMoreElements();) {
		e.nextElement();
	    }
	}
	
}
