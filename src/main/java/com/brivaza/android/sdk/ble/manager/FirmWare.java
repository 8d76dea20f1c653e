package com.brivaza.android.sdk.ble.manager;

import java.util.List;

/**
 * Nothing in this class assigns entries, so getEntries() returns null on a new instance.
 */
public final class FirmWare {

	public FirmWare() {
	}

	public final List getEntries() {
		return entries;
	}

	private List entries;

}
