/*
 * Background thread that writes a fixed default date under the device's colon-free address in
 * LastSyncTime, but only when PoUtils.isNewDevice reports the device as new.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivaza.android.sdk.po.util.PoUtils;

final class DefaultSyncTimeWriterRetry extends Thread {

	final PO3Control control;

	DefaultSyncTimeWriterRetry(PO3Control control) {
		this.control = control;
	}

	public final void run() {

		boolean newDevice = PoUtils.isNewDevice(control.context, control.getDevice().getAddress()
				.replaceAll(":", ""));
		if (newDevice) {
			SharedPreferences sp = control.context.getSharedPreferences("LastSyncTime",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			// Uses the same key getLastSyncTime reads, so ConnectRunner later finds a value.
			edit.putString(control.getDevice().getAddress().replaceAll(":", ""), "2014-9-19");
			edit.commit();
		}

	}
}
