/*
 * Holds RawDataObserver listeners in a Vector and passes each incoming byte array to all of them
 * in registration order. Each notification walks a clone, so listeners added during dispatch do
 * not disturb the loop.
 */
package com.brivaza.android.sdk.abi.observer.bluetooth;

import java.util.Enumeration;
import java.util.Vector;

public final class DataObserverList {
	
	public Vector observers;
	
	public DataObserverList(){
	    observers = new Vector();
	}
	
	public final Enumeration getObservers(){
	    Vector v = (Vector)observers.clone();
	    return v.elements();
	}
	
	public final void addObserver(RawDataObserver observer){
	    observers.add(observer);
	}
	
	public final void notifyData(byte[] bytes){
	    RawDataObserver observer;
	    // The body fetches the next observer, then the update clause calls onData on it, so each
	    // observer gets the same array once.
	    for(Enumeration e=getObservers();e.hasMoreElements();observer.onData(bytes))
	    observer=(RawDataObserver)e.nextElement();
	    
	}

	
}
