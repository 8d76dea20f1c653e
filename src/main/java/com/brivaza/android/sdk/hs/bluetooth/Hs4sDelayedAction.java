package com.brivaza.android.sdk.hs.bluetooth;

final class Hs4sDelayedAction implements Runnable {
	final Hs4sControl owner;
	private final String firstArg;
	private final String secondArg;
	
	Hs4sDelayedAction(Hs4sControl parent, String first, String second) {
		owner = parent;
		firstArg = first;
		secondArg = second;
	}
	public final void run() {
		// The stop flag is checked when the action runs, not when it is posted, so a stop after
		// scheduling still cancels the send.
		if (!owner.stopped)
			Hs4sControl.sendDelayed(owner, firstArg, secondArg);
	}
}
