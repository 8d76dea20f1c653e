package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

final class SendPacketThread extends Thread {
	final HS4Control control;

	SendPacketThread(HS4Control paramHS4Control) {
		super();
		this.control = paramHS4Control;
	}

	@Override
	public final void run() {
		// packetIndex is read when this runs, so a newer request may already have replaced it.
		this.control.protocol.buildPacketCommand(this.control.firmWare,
				this.control.upGradeDatas, this.control.packetIndex);
	}
}
