package com.brivaza.android.sdk.bp.bluetooth;

/**
 * Sends one byte on its own thread. Separate instances may reach the device in any order.
 */
final class SendByteThread7 extends Thread 
{
	final BPControl control;
	private final byte oneDig;

	SendByteThread7(BPControl control, byte sendData) 
	{
		this.control = control;
		this.oneDig = sendData;
	}

	@Override
	public void run() {
		control.commBlueTooth.sendStatus(oneDig);
	}
}
