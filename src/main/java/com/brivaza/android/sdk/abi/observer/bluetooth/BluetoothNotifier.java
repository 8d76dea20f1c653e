/*
 * Callback contract for pushing one measuring device's events out to a listener: user status,
 * errors, angle, the ZoreIng and ZoreOver steps, pressure, waveform samples, results, power-off
 * and the end of a measurement. Only the user-status hook carries no device argument.
 */
package com.brivaza.android.sdk.abi.observer.bluetooth;

/**
 * Most hooks take the device type as an untyped Object, so implementers must cast it
 * themselves.
 */
public interface BluetoothNotifier {

    public void notifyObserverUserStatus(int status);

    public void notifyObserverErrorMsg(Object deviceType, int value);

    public void notifyObserverAngle(Object deviceType, int value);

    public void notifyObserverZoreIng(Object deviceType);

    public void notifyObserverZoreOver(Object deviceType);

    public void notifyObserverPressure(Object deviceType, int value);

    public void notifyObserverMeasure(Object deviceType, int pressure,
	    int[] wave, boolean isSecondary);

    public void notifyObserverResult(Object deviceType, int[] result);

    public void notifyObserverPowerOff(Object deviceType);

    public void notifyObserverMeasureFinish(Object deviceType);
}
