/*
 * Callback for IDPS byte arrays; WiFiCommManager implements it and parses each array.
 */
package com.brivaza.android.sdk.hs.e;

/**
 * IDPS字节的回调
 */
public interface IdpsByteListener {
	public void idpsByte(byte[] bytes);
}
