// Stand-in for com.samsung.android.sdk.bt.gatt.BluetoothGatt of the Samsung BLE SDK (served by no
// registry); only the members the SDK calls. It refuses every radio operation (returns false) and
// offers no services, as no Samsung GATT service runs here.
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothGatt implements BluetoothProfile {
	public boolean registerApp(BluetoothGattCallback callback) {
		return true;
	}

	public void unregisterApp() { }

	public List<BluetoothGattService> getServices(BluetoothDevice device) {
		return new ArrayList<BluetoothGattService>();
	}

	public BluetoothGattService getService(BluetoothDevice device, UUID uuid) {
		return null;
	}

	public boolean startScan() { return false; }

	public void stopScan() { }

	public boolean connect(BluetoothDevice device, boolean autoConnect) { return false; }

	public void cancelConnection(BluetoothDevice device) { }

	public boolean discoverServices(BluetoothDevice device) { return false; }

	public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) { return false; }

	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) { return false; }

	public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) { return false; }

	public boolean writeDescriptor(BluetoothGattDescriptor descriptor) { return false; }

	public List<BluetoothDevice> getConnectedDevices() { return new ArrayList<BluetoothDevice>(); }

	public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) { return new ArrayList<BluetoothDevice>(); }

	public int getConnectionState(BluetoothDevice device) { return STATE_DISCONNECTED; }

	public void onServiceConnected(IBinder service) { }

	public void onServiceDisconnected() { }

	public BluetoothAdapter getAdapter() { return BluetoothAdapter.getDefaultAdapter(); }
}
