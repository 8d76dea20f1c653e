/*
 * Ignores its sender argument and keeps no state, and run returns immediately, so starting it has
 * no effect.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * AM3SControl has nothing to do on the D5 reply, so this thread does nothing.
 */
final class CommandD5ResponseThread extends Thread {

	CommandD5ResponseThread(AM3SCommandSender owner) {
	}

	@Override
	public final void run() {
	}
}
