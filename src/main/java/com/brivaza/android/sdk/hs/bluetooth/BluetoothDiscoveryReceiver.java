/*
 * Receives Bluetooth broadcasts and, for each ACTION_FOUND, adds the reported device to the owning
 * HSCommManager's pendingQueue only when it is already bonded with this phone. The discovery start
 * and finish broadcasts change no state here.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

 /**
  * Listens for Bluetooth discovery broadcasts. Of the devices found, only those already bonded go
  * into owner.pendingQueue.
  */
 final class BluetoothDiscoveryReceiver extends BroadcastReceiver {
	final HSCommManager owner;
	
	BluetoothDiscoveryReceiver(HSCommManager parent) {
		owner = parent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		BluetoothDevice device;

		if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
			if (owner.debug)
				;
		}
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				if (owner.debug)
					;
				// A device that is not bonded at the moment it is found is never queued, even if
				// it bonds later.
				owner.pendingQueue.add(device);
			}
			else if (owner.debug)
				;
		}
		if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
			if (owner.debug)
				;		
	}
}
