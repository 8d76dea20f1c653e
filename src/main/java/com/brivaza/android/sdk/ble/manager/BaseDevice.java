/*
 * Base type for each BLE accessory control. Subclasses supply service discovery, the device
 * handle, identity info and the command object that parses replies. The no-op hooks let a subclass
 * override only the query and update steps it supports. setData and setInformation only store
 * their lists in public fields for subclasses to use.
 */
package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;

import com.brivaza.lpcbt.LPCBTDevice;

import java.util.List;

public abstract class BaseDevice implements LPCBTDevice {
	public static boolean debug = false;

	public static String TAG = LPCBTDevice.class.getSimpleName();

	public abstract void discoverService();

	public abstract BluetoothDevice getDevice();

	public abstract DeviceInfo getIDPS();

	public abstract BaseCommand getLcbtCommand();

	public void identification() {
	}

	public abstract void disconnect();

	public void queryInformation() {
	}

	public void setInformation(List information) {
		informations = information;
	}

	public void setData(FirmWare firmware, List data) {
		upGradeDatas = data;
		firmWare = firmware;
	}

	public void queryInformation(byte data[]) {
	}

	public void startUpdate() {
	}

	public void readyUpdate() {
	}

	public void queryData(int index) {
	}

	public void upDateReturn() {
	}

	public void stopUpdate() {
	}

	/**
	 * Builds an uppercase hex string with two digits per byte, so {0x0A, 0xFF} gives "0AFF". The &
	 * 0xff stops negative bytes from becoming sign-extended "ffffff.." strings.
	 */
	public String Bytes2HexString(byte b[]) {
		String ret = "";
		String hex;
		for (int i = 0; i < b.length; i++) {
			hex = Integer.toHexString(b[i] & 0xff);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;

	}

	public List upGradeDatas;
	public FirmWare firmWare;
	public List informations;
}
