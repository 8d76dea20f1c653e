/*
 * Makes a single newLink.sendCommand call with bytes 0 and 44 on its own thread.
 */
package com.brivaza.android.sdk.bg.audio;

final class ErrorThread extends Thread
{
	final BG1Control control;

	ErrorThread(BG1Control paramBG1Control)
	{
		this.control = paramBG1Control;
	}

	@Override
	public final void run()
	{
		this.control.newLink.sendCommand((byte)0, (byte)44);
	}
}
