/*
 * Fans device connect and disconnect events out to registered Interface_Observer_CommMsg_ABI
 * listeners. addObserver appends without checking for duplicates, so a listener added twice is
 * called twice. Each notify call iterates a clone of the list, so listeners that register inside a
 * callback do not change the current pass.
 */
package com.brivaza.android.sdk.abi.observer_comm;

import java.util.Enumeration;
import java.util.Vector;

public final class CommMsgDispatcher {

    private Vector observers;
    
    public CommMsgDispatcher(){
        observers = new Vector();
    }

    private Enumeration getObservers() {

	Vector v = (Vector) observers.clone();
	return v.elements();
    }

    public final void addObserver(Interface_Observer_CommMsg_ABI observer) {
	observers.add(observer);
    }

    
    /**
     * Calls each listener in registration order with the same address, model and slot; an
     * exception thrown by one listener stops delivery to the listeners after it.
     */
    public final void notifyDeviceConnect( String mac,String deviceModel,int slot){
        Interface_Observer_CommMsg_ABI observer;

	for (Enumeration e = getObservers(); e.hasMoreElements();) {
	    observer = (Interface_Observer_CommMsg_ABI)e.nextElement();
	    observer.msgDeviceConnect_ABI(mac,deviceModel,slot);
	}
    }
    
    public final void notifyDeviceDisconnect( String mac,String deviceModel,int slot){
        Interface_Observer_CommMsg_ABI observer;

	for (Enumeration e = getObservers(); e.hasMoreElements();) {
	    observer = (Interface_Observer_CommMsg_ABI)e.nextElement();
	    observer.msgDeviceDisconnect_ABI(mac,deviceModel,slot);
	}
    }
 }
