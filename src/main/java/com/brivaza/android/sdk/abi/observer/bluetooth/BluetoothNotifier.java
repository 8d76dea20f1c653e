package com.brivaza.android.sdk.abi.observer.bluetooth;

/**
 * Most hooks take the target observer as an untyped Object, so implementers must cast it
 * themselves.
 */
public interface BluetoothNotifier {

    public void notifyObserverUserStatus(int status);

    public void notifyObserverErrorMsg(Object observer, int value);

    public void notifyObserverAngle(Object observer, int value);

    public void notifyObserverZoreIng(Object observer);

    public void notifyObserverZoreOver(Object observer);

    public void notifyObserverPressure(Object observer, int value);

    public void notifyObserverMeasure(Object observer, int weight,
	    int[] impedanceArray, boolean measureOver);

    public void notifyObserverResult(Object observer, int[] impedanceArray);

    public void notifyObserverPowerOff(Object observer);

    public void notifyObserverMeasureFinish(Object observer);
}
