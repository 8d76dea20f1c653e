package com.brivaza.android.sdk.ble.manager;

import java.util.List;

/**
 * The app hands in the entries with setEntries(), one byte[] per firmware packet; bytes 0 and 1
 * of each go into that packet's command (BaseCommand.buildPacketCommand).
 */
public final class FirmWare {

	public FirmWare() {
	}

	public final List getEntries() {
		return entries;
	}

	public final void setEntries(List entries) {
		this.entries = entries;
	}

	private List entries;

}
