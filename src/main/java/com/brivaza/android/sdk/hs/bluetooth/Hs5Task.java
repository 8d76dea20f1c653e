package com.brivaza.android.sdk.hs.bluetooth;

/**
 * Thread that sends the HS5 stop command without blocking the caller.
 */
final class Hs5Task extends Thread {
	final HS5Control owner;
	
	Hs5Task(HS5Control parent) {
		owner = parent;
	}

	@Override
	public void run() {
		owner.sendStopCommand();
	}
}
