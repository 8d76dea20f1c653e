package com.brivaza.android.sdk.bp.bluetooth;

/**
 * Sends one byte on its own thread. Separate instances may reach the device in any order.
 */
final class SendByteThread3 extends Thread 
{
	final BPControl control;
	private final byte userIndex;

	SendByteThread3(BPControl control, byte userind) {
		this.control = control;
		this.userIndex = userind;
	}

	public final void run() {
		control.commBlueTooth.sendStatus(userIndex);
	}
}
