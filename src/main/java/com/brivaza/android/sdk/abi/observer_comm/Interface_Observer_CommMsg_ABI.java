package com.brivaza.android.sdk.abi.observer_comm;

/**
 * Connection events; both carry manufacturer, model and battery power.
 */
public interface Interface_Observer_CommMsg_ABI {
    public void msgDeviceConnect_ABI(final String mfrs, String deviceModel,
	    int batteryPower);

    public void msgDeviceDisconnect_ABI(final String mfrs, String deviceModel,
	    int batteryPower);
}
