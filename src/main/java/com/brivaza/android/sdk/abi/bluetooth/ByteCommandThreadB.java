package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Sends one command byte through the owner's commandSender, off the calling thread.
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
		this.owner.commandSender.send(this.command);
	}
}
