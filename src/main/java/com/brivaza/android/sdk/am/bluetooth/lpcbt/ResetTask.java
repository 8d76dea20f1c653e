/*
 * Keeps no reference to the control it is given, and its run returns at once without any effect.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Started by AM3SControl.reset before the A1 command. The reset result comes back through
 * factoryOK, so this thread has nothing to do.
 */
final class ResetTask extends Thread {

	ResetTask(AM3SControl control) {
	}

	@Override
	public final void run() {
	}
}
