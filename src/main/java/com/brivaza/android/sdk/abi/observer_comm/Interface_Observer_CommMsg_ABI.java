package com.brivaza.android.sdk.abi.observer_comm;

/**
 * Connection events; both carry the address, model and slot (0 upper limb, 1 lower limb).
 */
public interface Interface_Observer_CommMsg_ABI {
    public void msgDeviceConnect_ABI(final String mac, String deviceModel,
	    int slot);

    public void msgDeviceDisconnect_ABI(final String mac, String deviceModel,
	    int slot);
}
