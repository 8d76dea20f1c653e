package com.brivaza.android.sdk.abi.observer.bluetooth;

/**
 * Callback set for device messages; each event arrives through one of these methods with plain int
 * values.
 */
public interface Interface_Observer_BluetoothAbi {
		
	    public void msgUserStatus(int status);

	    public void msgError(int type, int value);

	    public void msgAngle(int angle, int deviation);

	    public void msgZeroIng();
	    
	    public void msgZeroOver();

	    public void msgPressure(int value, int indication);

	    public void msgMeasure(int weight, int indicator, int[] impedanceArray,
		    boolean complete);

	    public void msgResult(int weightSurpass, int[] resultIndicator);

	    
	    public void msgInden();
	    
	    public void msgBattery(int power,int chargeStatus);
            
            public void msgPowerOff(int reason);
}
