package com.brivaza.android.sdk.bp.bluetooth;

/**
 * Sends one byte on its own thread. Separate instances may reach the device in any order.
 */
final class SendByteThread2 extends Thread 
{
	final BPControl control;
	private final byte data;

	SendByteThread2(BPControl control, byte data) {
		this.control = control;
		this.data = data;
	}

	@Override
	public final void run() {
		control.commBlueTooth.sendStatus(data);
	}
}
