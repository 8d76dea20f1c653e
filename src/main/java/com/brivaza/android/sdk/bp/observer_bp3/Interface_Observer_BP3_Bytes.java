/*
 * Listener contract for Subject_BP3_Bytes: each received frame goes to msgByte, and device errors
 * go to msgErr.
 */
package com.brivaza.android.sdk.bp.observer_bp3;

import android.bluetooth.BluetoothDevice;

public abstract interface Interface_Observer_BP3_Bytes
{
  public abstract void msgByte(byte[] bytes);
  
  public abstract void msgErr(BluetoothDevice device);
}
