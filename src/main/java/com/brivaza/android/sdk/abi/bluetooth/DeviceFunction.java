/*
 * Four status flags that getDeviceFunction fills in; they stay false otherwise.
 */
package com.brivaza.android.sdk.abi.bluetooth;

public class DeviceFunction {
	public boolean isoffLinedata = false;
	public boolean offLinedata = false;
	
	public boolean isbacktoConnect = false;
	public boolean backtoConnect = false;
}
