/*
 * Keeps one process-wide instance, built lazily by the nested holder class on the first
 * getInstance call. init stores the context and builds a new AmMsgSubject on every call, so
 * msgSubject stays null until init has run. getmap40DeviceConnected returns LPCBTService's static
 * connected-device map itself.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.brivaza.android.sdk.am.observer_comm.AmMsgSubject;
import com.brivaza.android.sdk.ble.manager.LPCBTService;

import java.util.Map;

public class AMCommManager {
	private Context context;
	private boolean initialized = false;
	public AmMsgSubject msgSubject;

	private AMCommManager() {
	}

	private static class SingletonHolder {

		private static final AMCommManager INSTANCE = new AMCommManager();
	}

	public static AMCommManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		msgSubject = new AmMsgSubject();
	}

	public void disconnectDevice() {

	}

	/**
	 * 获取蓝牙4.0Map
	 */
	public Map getmap40DeviceConnected() {
		return LPCBTService.mapBluetooth40DeviceConnected;
	}
	/**
	 * 消息错误返回
	 * 
	 * @param btd
	 */
	public void msgErr(BluetoothDevice btd) {

	}

}
