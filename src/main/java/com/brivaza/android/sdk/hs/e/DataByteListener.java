/*
 * Callback that DataByteDispatcher calls with each byte array it is given.
 */
package com.brivaza.android.sdk.hs.e;

/**
 * 数据字节的回调
 */
public interface DataByteListener {
	public void dataByte(byte[] bytes);
}
