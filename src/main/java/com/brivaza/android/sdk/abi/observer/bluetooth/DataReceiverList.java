/*
 * Broadcasts each byte array to every BytesObserver in the public receivers Vector, which callers
 * fill directly.
 */
package com.brivaza.android.sdk.abi.observer.bluetooth;

import java.util.Enumeration;
import java.util.Vector;

public final class DataReceiverList {

    public Vector receivers;

    {
	receivers = new Vector();
    }

    public final void dispatchData(byte[] values) {
	// A clone is iterated so that changes made during a callback only apply from the next
	// dispatch.
	Enumeration en = ((Vector) receivers.clone()).elements();
	BytesObserver receiver;
	while (en.hasMoreElements()) {
	    receiver = (BytesObserver) en.nextElement();
	    receiver.onBytes(values);
	}
    }


}
