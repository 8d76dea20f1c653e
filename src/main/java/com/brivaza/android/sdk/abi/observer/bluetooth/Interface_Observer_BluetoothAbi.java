/*
 * Listener contract for measurement events that carries the device type as an int code rather than
 * an Object. It adds battery and msgInden hooks, and its zeroing hooks take no device argument.
 */
package com.brivaza.android.sdk.abi.observer.bluetooth;

public interface Interface_Observer_BluetoothAbi {
		
	    public void msgUserStatus(int status);

	    public void msgError(int type, int value);

	    public void msgAngle(int type, int angle);

	    public void msgZeroIng();
	    
	    public void msgZeroOver();

	    public void msgPressure(int type, int pressure);

	    public void msgMeasure(int type, int pressure, int[] wave,
		    boolean isSecondary);

	    public void msgResult(int type, int[] result);

	    
	    public void msgInden();
	    
	    public void msgBattery(int type,int battery);
            
            public void msgPowerOff(int type);
}
