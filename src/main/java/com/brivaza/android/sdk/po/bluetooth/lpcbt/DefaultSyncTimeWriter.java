/*
 * Background thread that stores a fixed default date as a device's LastSyncTime, but only when
 * PoUtils.isNewDevice reports that device as new.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivaza.android.sdk.po.util.PoUtils;

final class DefaultSyncTimeWriter extends Thread {

	final PO3Control control;

	DefaultSyncTimeWriter(PO3Control control) {
		this.control = control;
	}

	public final void run() {

		boolean newDevice = PoUtils.isNewDevice(control.context, control.getDevice().getAddress()
				.replaceAll(":", ""));
		if (newDevice) {
			SharedPreferences sp = control.context.getSharedPreferences("LastSyncTime",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			// The key is the colon-free address, the same key getLastSyncTime reads.
			edit.putString(control.getDevice().getAddress().replaceAll(":", ""), "2014-9-19");
			edit.commit();
		}

	}
}
