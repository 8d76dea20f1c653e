/*
 * Runs every 50 ms on the manager's timer and polls the attached USB devices against the manager's
 * PID-keyed VID table. A device matches when its PID is listed and its VID equals the listed
 * vendor. On a match, if the manager is initialised, not connected and not connecting, the task
 * calls initUsbCommHost on this timer thread. With no matching device it clears usbConnected, so
 * the next attach triggers a fresh connect.
 */
package com.brivaza.android.sdk.bp.bluetooth.manager;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

final class UsbCheckTask extends TimerTask{
	final BPDeviceManager manager;
    
	UsbCheckTask(BPDeviceManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void run() {
		manager.usbManager = (UsbManager) manager.context.getSystemService(Context.USB_SERVICE);
		HashMap deviceList = manager.usbManager.getDeviceList();
		
		boolean isConnectedAccessory = false;
		int vid;
		int pid;
		// For example, a device with PID 24596 and VID 1027 matches, while PID 24596 with VID 1118
		// does not.
		for(Iterator it = deviceList.entrySet().iterator(); it.hasNext();){//遍历哈希表
		    Map.Entry entry = (Map.Entry) it.next();
		    vid = ((UsbDevice)entry.getValue()).getVendorId();
		    pid = ((UsbDevice)entry.getValue()).getProductId();

			// pid is autoboxed to an Integer, which matches the Integer keys stored in
			// initDeviceManager.
			if(manager.vidPidMap.get(pid) == null){	//不匹配设备集合中任何项
				continue;
			}
			Object vidTemp = manager.vidPidMap.get(pid);
			// Matches when the VID listed for this PID is the device's.
			if(vid == (int)vidTemp){
				isConnectedAccessory = true;
				if(!manager.usbConnected && manager.isInit && !manager.connecting){
					// Set before initUsbCommHost, so later ticks and any further matching device
					// in this same loop skip a second connect.
					manager.usbConnected = true;
					manager.initUsbCommHost();//连接设备
				}
			}//end-if		    
		}//end-for
		
		//	否则标志为未连接状态
		if(!isConnectedAccessory){
			manager.usbConnected = false;
		}
	}
}
