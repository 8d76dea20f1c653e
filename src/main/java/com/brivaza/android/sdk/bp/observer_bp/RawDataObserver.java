/*
 * Receives each raw byte array that RawDataSubject.notifyRawData delivers.
 */
package com.brivaza.android.sdk.bp.observer_bp;

public interface RawDataObserver {
	
	public void msgRawData(byte[] data);
}
