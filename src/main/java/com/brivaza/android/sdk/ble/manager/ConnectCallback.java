/*
 * Receives a connected Bluetooth device together with an integer state.
 */
package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;

public abstract class ConnectCallback {
    public abstract void notifyConnected(BluetoothDevice device, int state);
}
