/*
 * Callback for byte arrays passed on by ByteDispatcher and RawDataDispatcher.
 */
package com.brivaza.android.sdk.hs.c;

/**
 * 字节数据的回调
 */
public interface ByteListener {
	public void onBytes(byte[] bytes);
	
}
