/*
 * Callback pair that ByteSubject drives: msgByte once per notifyByte array and msgErr once per
 * notifyError.
 */
package com.brivaza.android.sdk.bp.observer_bp;

public interface ByteObserver {
	
	public void msgByte(byte[] b);
	
	public void msgErr();

}
