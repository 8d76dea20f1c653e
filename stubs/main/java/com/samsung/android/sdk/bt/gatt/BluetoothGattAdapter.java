// Stand-in for com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter of the Samsung BLE SDK (Android 4.2,
// served by no registry); only the members the SDK calls. Without Samsung's GATT system service the
// proxy handed to the listener is a BluetoothGatt that reaches no radio.
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

public final class BluetoothGattAdapter {
	public static final int GATT = 7;

	public static boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
		if (profile != GATT) {
			return false;
		}
		listener.onServiceConnected(GATT, new BluetoothGatt());
		return true;
	}

	public static void closeProfileProxy(int profile, BluetoothProfile proxy) {
		if (proxy instanceof BluetoothGatt) {
			((BluetoothGatt) proxy).unregisterApp();
		}
	}
}
