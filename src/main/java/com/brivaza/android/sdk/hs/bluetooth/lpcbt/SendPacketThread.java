/*
 * Sends one firmware packet from its own thread, started by queryData. It reads the control's
 * packetIndex when it runs, not when it is created.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

final class SendPacketThread extends Thread {
	final HS4Control control;

	SendPacketThread(HS4Control control) {
		super();
		this.control = control;
	}

	@Override
	public final void run() {
		this.control.protocol.buildPacketCommand(this.control.firmWare,
				this.control.upGradeDatas, this.control.packetIndex);
	}
}
