// Stand-in for FTDI's D2XX driver for Android (com.ftdi.j2xx.D2xxManager), which no Maven
// registry serves. Only the members the SDK calls. A device counts when an attached USB device
// (UsbManager.getDeviceList()) has FTDI's vendor id and an accepted product id: FTDI's own
// serial-converter ids or one added with setVIDPID.
package com.ftdi.j2xx;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class D2xxManager {

	public static class D2xxException extends Exception {
	}

	private static D2xxManager instance;

	private final List<int[]> accepted = new ArrayList<int[]>();

	private D2xxManager() {
		int[] ftdiPids = { 0x6001, 0x6010, 0x6011, 0x6014, 0x6015 };
		for (int pid : ftdiPids) {
			accepted.add(new int[] { 0x0403, pid });
		}
	}

	public static synchronized D2xxManager getInstance(Context context) throws D2xxException {
		if (instance == null) {
			instance = new D2xxManager();
		}
		return instance;
	}

	public synchronized boolean setVIDPID(int vendorId, int productId) {
		if (vendorId == 0 || productId == 0) {
			return false;
		}
		accepted.add(new int[] { vendorId, productId });
		return true;
	}

	public int createDeviceInfoList(Context context) {
		return listDevices(context).size();
	}

	public FT_Device openByIndex(Context context, int index) {
		List<UsbDevice> devices = listDevices(context);
		if (index < 0 || index >= devices.size()) {
			return null;
		}
		return new FT_Device();
	}

	private synchronized List<UsbDevice> listDevices(Context context) {
		List<UsbDevice> devices = new ArrayList<UsbDevice>();
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if (usbManager == null) {
			return devices;
		}
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		for (UsbDevice device : deviceList.values()) {
			for (int[] ids : accepted) {
				if (device.getVendorId() == ids[0] && device.getProductId() == ids[1]) {
					devices.add(device);
					break;
				}
			}
		}
		return devices;
	}
}
