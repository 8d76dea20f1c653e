/*
 * Starts the owner protocol's hs4Control.OverCurrentLink call on its own thread when the thread is
 * started.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

final class OverCurrentThread extends Thread {
	/** The owner. */
	final LpcbtProtocol owner;
	
	OverCurrentThread(LpcbtProtocol protocol) {
		owner = protocol;
	}
	
	@Override
	public final void run() {
		/* 进入过流连接. */
		this.owner.hs4Control.OverCurrentLink();
	}
}
