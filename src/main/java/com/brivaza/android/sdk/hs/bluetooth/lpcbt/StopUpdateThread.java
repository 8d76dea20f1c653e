package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

final class StopUpdateThread extends Thread {
	final HS4Control control;

	StopUpdateThread(HS4Control paramHS4Control) {
		super();
		this.control = paramHS4Control;
	}

	@Override
	public final void run() {
		// Builds and sends the sleep command on this thread.
		this.control.protocol.buildSleepCommand();
	}
}
