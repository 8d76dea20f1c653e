/*
 * Single-method callback that receives a raw byte array, as DataReceiverList dispatches it.
 */
package com.brivaza.android.sdk.abi.observer.bluetooth;

public interface BytesObserver {
	public void onBytes(byte[] values);
}
