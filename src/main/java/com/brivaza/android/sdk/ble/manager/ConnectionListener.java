/*
 * Callbacks for device identification and for the outcome of a connection.
 */
package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;

public interface ConnectionListener {
   void identify();

   void onDeviceConnected(boolean status, BluetoothDevice device);
}
