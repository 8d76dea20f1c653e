/*
 * Holds descriptive strings for one blood-pressure device. ConnectThread builds one from the
 * strings reported by the USB control object and adds it to the manager's device list. The class
 * declares no methods, so its private fields can only be set through the constructor.
 */
package com.brivaza.android.sdk.bp.bluetooth.manager;

import android.bluetooth.BluetoothDevice;

public final class BPDeviceInfo {
	private String name;
	private String id;
	private String manufacture;
	private String modeNumber;
	private String hwVer;
	private String fwVer;
	private String accessoryName;
	private String protocolString;
	private BluetoothDevice device;
	private boolean connected;
	
	public BPDeviceInfo(){}
	public BPDeviceInfo(String name, String id, BluetoothDevice device, String protocolString, String accessoryname_str,
			String fwVer_str, String hwVer_str, String manufacture_str,
			String modeNumber_str, boolean connected){
		this.name = name;
		this.id = id;
		this.device = null;
		this.protocolString = protocolString;
		this.accessoryName = accessoryname_str;
		this.fwVer = fwVer_str;
		this.hwVer = hwVer_str;
		this.manufacture = manufacture_str;
		this.modeNumber = modeNumber_str;
		this.connected = false;
	}
}
