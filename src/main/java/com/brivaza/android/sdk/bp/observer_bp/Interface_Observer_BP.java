/*
 * Callbacks that Subject_BP invokes, one for each kind of device event it forwards, each receiving
 * that event's values.
 */
package com.brivaza.android.sdk.bp.observer_bp;

public interface Interface_Observer_BP {
	
	public void msgInden();
	
	//电池电量
	public void msgBattery(int battery);
	
	//检测状态
	public void msgUserStatus(int status);
	
	//错误信息
	public void msgError(int errMsg);
	
	public void msgAngle(int angle);

	public void msgZeroIng();
	public void msgZeroOver();
	
	public void msgPressure(int pressure);
	
	//测量信息
	public void msgMeasure(int pressure, int[] wave, boolean isZero);
	
	public void msgResult(final int[] result);
	
	public void msgPowerOff();
}
