/*
 * Callback that receives raw byte chunks through onData, plus an onFinish signal; DataObserverList
 * drives onData.
 */
package com.brivaza.android.sdk.abi.observer.bluetooth;

public interface RawDataObserver {

	public void onData(byte[] bs);
	
	public void onFinish();
	
}
