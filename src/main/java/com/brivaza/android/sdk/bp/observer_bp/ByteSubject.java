/*
 * Broadcasts byte arrays and errors to the observers in its public Vector. Each call iterates over
 * a clone of that Vector, so observers can add or remove themselves mid-notification without
 * disturbing the loop. Observers run on the notifying thread, in list order.
 */
package com.brivaza.android.sdk.bp.observer_bp;

import java.util.Enumeration;
import java.util.Vector;

public final class ByteSubject 
{
	
	/**
	 * Callers add observers directly to this list. An observer added twice is notified twice.
	 */
	public Vector<ByteObserver> observers = new Vector<ByteObserver>();
	
	private Enumeration<ByteObserver> getObservers() {
		return ((Vector<ByteObserver>)observers.clone()).elements();
	}
	
	public final void notifyByte(byte[] b){
		for(Enumeration<ByteObserver> e =getObservers();e.hasMoreElements();){
			e.nextElement().msgByte(b);
		}		
	}
	
	
	public final void notifyError(){
		for(Enumeration<ByteObserver> e =getObservers();e.hasMoreElements();){
			e.nextElement().msgErr();
		}		
	}
}
