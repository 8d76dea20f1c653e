/*
 * Acknowledges an error frame (0x38) by passing its sequence byte to
 * CommBluetoothForBP.sendStatus, away from the thread running msgByte.
 */
package com.brivaza.android.sdk.bp.bluetooth;

/**
 * Sends one byte on its own thread. Separate instances may reach the device in any order.
 */
final class ErrorAckThread extends Thread 
{
	final BPControl control;
	private final byte sendData;

	ErrorAckThread(BPControl control, byte send) {
		this.control = control;
		this.sendData = send;
	}

	@Override
	public final void run() {
		control.commBlueTooth.sendStatus(sendData);
	}
}
