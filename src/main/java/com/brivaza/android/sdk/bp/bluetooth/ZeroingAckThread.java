/*
 * Acknowledges a zeroing frame (0x30, flag 0) by passing its sequence byte to
 * CommBluetoothForBP.sendStatus, away from msgByte's thread.
 */
package com.brivaza.android.sdk.bp.bluetooth;

/**
 * Sends one byte on its own thread. Separate instances may reach the device in any order.
 */
final class ZeroingAckThread extends Thread {
	private final byte mData;
	final BPControl control;
	ZeroingAckThread(BPControl control, byte b) 
	{
		this.control=control;
		this.mData = b;
	}

	@Override
	public final void run() 
	{
		control.commBlueTooth.sendStatus(mData);
	}
}
