/*
 * A single-use thread: the constructor stores owner and byte, and run forwards that byte unchanged
 * to owner.link.sendAck exactly once.
 */
package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Acknowledges a device frame by its sequence byte through the owner's link.sendAck, off the
 * calling thread.
 */
final class Bp5ZeroOverAckThread extends Thread {
	Bp5ZeroOverAckThread(BloodPressureDevice owner, byte command) {
		this.owner = owner;
		this.command = command;
	}

	final BloodPressureDevice owner;
	private final byte command;

	@Override
	public final void run() {
		this.owner.link.sendAck(this.command);
	}
}
