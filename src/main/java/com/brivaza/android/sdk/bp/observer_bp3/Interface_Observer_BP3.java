/*
 * Callback contract for listeners of device events. Subject_BP3 calls one method per event kind.
 * The calls carry user status, battery, error, angle, pressure, measurement and result values, and
 * also signal zeroing, start, restart and power-off.
 */
package com.brivaza.android.sdk.bp.observer_bp3;

import android.bluetooth.BluetoothDevice;

public abstract interface Interface_Observer_BP3
{
  public abstract void msgUserStatus(int userStatus);
  
  public abstract void msgInden();
  
  public abstract void msgBattery(int power);
  
  public abstract void msgError(int error_loc);
  
  public abstract void msgAngle(int angle);
  
  public abstract void msgZeroIng();
  
  public abstract void msgZeroOver();
  
  public abstract void msgPressure(int pressure);
  
  public abstract void msgMeasure(int pressure, int[] values, boolean end);
  
  public abstract void msgResult(int[] paraAll);
  
  public abstract void msgPowerOff(BluetoothDevice device);
  
  public abstract void msgRestart();
  
  public abstract void msgStart();
}
