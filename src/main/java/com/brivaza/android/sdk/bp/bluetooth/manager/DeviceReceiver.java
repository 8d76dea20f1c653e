/*
 * Handles the broadcasts that initReceiver registers for the manager. For a found Bluetooth device
 * it queues the device in the manager's foundDevices when the bond and name filter passes. A USB
 * detach only writes a log line. Discovery-finished and every other action leave all state
 * unchanged.
 */
package com.brivaza.android.sdk.bp.bluetooth.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.brivaza.android.sdk.bp.log.Logger;

final class DeviceReceiver extends BroadcastReceiver{
	final BPDeviceManager manager;
    
	DeviceReceiver(BPDeviceManager manager) {
		this.manager = manager;
	}
	
	public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();  
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {  
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);  

            // Only bonded devices whose name is known and contains BP5 or BP7 are queued.
            if(device.getBondState() == BluetoothDevice.BOND_BONDED && device.getName() != null && (device.getName().contains("BP5")||device.getName().contains("BP7"))){
            	// An offer on the unbounded LinkedList always succeeds. A device found again in a
            	// later scan is queued again, so duplicates are possible.
            	manager.foundDevices.offer(device);
            	return;
            }
        }else{
        	if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){	
        	}
        	else if( UsbManager.ACTION_USB_DEVICE_DETACHED.equals( action )){ 
        		Logger.info("usb", "UsbManager.ACTION_USB_DEVICE_DETACHED");
        	}
        }
	}
}
