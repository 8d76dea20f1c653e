/*
 * Forwards its stored byte once to owner.link.sendAck on the started thread; the link is looked up
 * then, not at construction.
 */
package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Acknowledges a device frame by its sequence byte through the owner's link.sendAck, off the
 * calling thread.
 */
final class ResultAckThread extends Thread {
	ResultAckThread(BloodPressureDevice owner, byte command) {
		this.owner = owner;
		this.command = command;
	}

	private final byte command;
	final BloodPressureDevice owner;

	@Override
	public final void run() {
		this.owner.link.sendAck(this.command);
	}
}
