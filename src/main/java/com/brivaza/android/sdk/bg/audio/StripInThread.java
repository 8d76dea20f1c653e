/*
 * Sends command bytes 0 and 51 through newLink, then sleeps 100 ms before the thread ends.
 */
package com.brivaza.android.sdk.bg.audio;

import android.os.SystemClock;

final class StripInThread extends Thread
{
	final BG1Control control;

	StripInThread(BG1Control paramBG1Control)
	{
		this.control = paramBG1Control;
	}

	@Override
	public final void run()
	{
		this.control.newLink.sendCommand((byte)0, (byte)51);
		SystemClock.sleep(100L);
	}
}
