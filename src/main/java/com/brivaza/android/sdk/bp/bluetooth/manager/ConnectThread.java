/*
 * Runs one USB handshake on its own thread. On success it takes the control object stored under
 * "000001" in the connector's static map and passes it the user and context. It then stores a
 * BPDeviceInfo built from the object's strings and sends a battery query and a function-info
 * request, each followed by a 300 ms pause. On failure it clears the flags that UsbCheckTask and
 * this thread set. Either way connecting is cleared last.
 */
package com.brivaza.android.sdk.bp.bluetooth.manager;

import com.brivaza.android.sdk.bp.control.BpUsbConnector;
import com.brivaza.android.sdk.bp.usb.USBControlForBP;

final class ConnectThread extends Thread{
	final BPDeviceManager manager;
   
	ConnectThread(BPDeviceManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void run(){//连接线程
	      manager.connector = new BpUsbConnector();
	      // uartInterface must already be assigned by initUsbCommHost. This flag is set before
	      // connectUsb runs and reset to false if the connect fails.
	      BPDeviceManager.uartInterface.lengthExcludesHeader = true;
	      
	      if (manager.connector.connectUsb()) {
	    	  manager.usbConnected = true;
			  manager.isInden = true;
			  // The cast assumes the entry stored under "000001" is a USBControlForBP.
			  manager.usbControl = (USBControlForBP) BpUsbConnector.connectedDevices.get("000001");
			  
			  manager.usbControl.setUserContext(manager.userName, manager.context);
			  // 获取設備的信息
			  String protocolString_str = manager.usbControl.protocolString_str;
			  String accessoryname_str = manager.usbControl.accessoryname_str;
			  String fwVer_str = manager.usbControl.fwVer_str;
			  String hwVer_str = manager.usbControl.hwVer_str;
			  String manufacture_str = manager.usbControl.manufacture_str;
			  String modeNumber_str = manager.usbControl.modeNumber_str;
			  BPDeviceInfo info = new BPDeviceInfo("BP3","000001",null,protocolString_str,
					  accessoryname_str,fwVer_str,hwVer_str,manufacture_str,
			  	 modeNumber_str,false);
			  manager.devices.add(info);
			  
			// Each request is followed by a 300 ms pause before the next step. An interrupt only
			// cuts that pause short.
			manager.usbControl.getBatteryLevel();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) { }
			manager.usbControl.FunctionInfo(1);
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) { }
	      }
	      else{  
	    	  BPDeviceManager.uartInterface.lengthExcludesHeader = false;
	    	  manager.isInden = false;
	    	  // UsbCheckTask set it before this connect: cleared so it tries again while the device stays attached
	    	  manager.usbConnected = false;
	      }
	      
	      // Cleared only after the whole sequence, including both pauses, so UsbCheckTask cannot
	      // start an overlapping connect meanwhile.
	      manager.connecting=false;
	    }

	
}
