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
		// The verifying flag is checked when the action runs, not when it is posted, so a
		// verification already under way starts no second one.
		if (!owner.verifying)
			owner.verifyAccount(firstArg, secondArg);
	}
}
