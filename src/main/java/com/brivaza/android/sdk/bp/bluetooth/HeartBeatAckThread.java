/*
 * Acknowledges a heartbeat frame (0x3D, flag 0) by passing its sequence byte to
 * CommBluetoothForBP.sendStatus, away from msgByte's thread.
 */
package com.brivaza.android.sdk.bp.bluetooth;

/**
 * Sends one byte on its own thread. Separate instances may reach the device in any order.
 */
final class HeartBeatAckThread extends Thread 
{
	final BPControl control;
	private final byte sendData;

	HeartBeatAckThread(BPControl control, byte sendData) 
	{
		this.control = control;
		this.sendData = sendData;
	}

	@Override
	public void run() {
		control.commBlueTooth.sendStatus(sendData);
	}
}
