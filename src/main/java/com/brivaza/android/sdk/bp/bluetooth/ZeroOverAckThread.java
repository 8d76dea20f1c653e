/*
 * Acknowledges a zeroing-finished frame (0x32) by passing its sequence byte to
 * CommBluetoothForBP.sendStatus, away from msgByte's thread.
 */
package com.brivaza.android.sdk.bp.bluetooth;

/**
 * Sends one byte on its own thread. Separate instances may reach the device in any order.
 */
final class ZeroOverAckThread extends Thread 
{
	final BPControl control;
	private final byte data;

	ZeroOverAckThread(BPControl control, byte data) {
		this.control = control;
		this.data = data;
	}

	@Override
	public final void run() {
		control.commBlueTooth.sendStatus(data);
	}
}
