/*
 * Wraps HS5Control.sendStopCommand in a thread so the command goes out off the caller's thread.
 */
package com.brivaza.android.sdk.hs.bluetooth;

/**
 * Thread that sends the HS5 stop command without blocking the caller.
 */
final class Hs5StopThread extends Thread {
	final HS5Control owner;
	
	Hs5StopThread(HS5Control parent) {
		owner = parent;
	}

	@Override
	public void run() {
		owner.sendStopCommand();
	}
}
