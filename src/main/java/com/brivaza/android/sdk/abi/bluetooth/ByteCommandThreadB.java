package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Sends one command byte through the owner's link.sendSelect, off the calling thread.
 */
final class ByteCommandThreadB extends Thread {
	ByteCommandThreadB(BloodPressureDevice owner, byte command) {
		this.owner = owner;
		this.command = command;
	}

	private final byte command;
	final BloodPressureDevice owner;

	@Override
	public final void run() {
		this.owner.link.sendSelect(this.command);
	}
}
