/*
 * Acknowledges an angle-check frame (0x3A, flag 0) by passing its sequence byte to
 * CommBluetoothForBP.sendStatus away from msgByte's thread.
 */
package com.brivaza.android.sdk.bp.bluetooth;

/**
 * Sends one byte on its own thread. Separate instances may reach the device in any order.
 */
final class AngleAckThread extends Thread 
{
	final BPControl control;
	private final byte sendData;

	AngleAckThread(BPControl control, byte send) {
		this.control = control;
		this.sendData = send;
	}

	@Override
	public void run() {
		control.commBlueTooth.sendStatus(sendData);
	}
}
