package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Sends one command byte through the owner's link.sendSelect, off the calling thread.
 */
final class ByteCommandThreadF extends Thread {
	ByteCommandThreadF(BloodPressureDevice owner, byte command) {
		this.owner = owner;
		this.command = command;
	}

	final BloodPressureDevice owner;
	private final byte command;

	@Override
	public final void run() {
		this.owner.link.sendSelect(this.command);
	}
}
