/*
 * Process-wide singleton, obtained through CommManagerHolder, that keeps a Context and an
 * ObserverRegistry. init must run before observer is read, and each call to init replaces the
 * registry.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.Context;

import com.brivaza.android.sdk.po.observer_comm.ObserverRegistry;

public final class CommManager {
	private Context context;
	public ObserverRegistry observer;
	
	private CommManager() {
	}
	
	public static CommManager getInstance() {
		return CommManagerHolder.INSTANCE;
	}
	
	public void init(Context context) {
		this.context = context;
		this.observer = new ObserverRegistry();
	}

	CommManager(byte marker) {
		this();
	}
}
