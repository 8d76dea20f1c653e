package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class StateInfoThread extends Thread {
    final LpcbtConnection owner;

    StateInfoThread(LpcbtConnection lpcbtconnection) {
        owner = lpcbtconnection;
    }

    @Override
    public final void run() {
        // versionVendor is read when run executes, not at construction.
        owner.deviceControl.getStateInfo(owner.getVersionVendorHandler(owner.versionVendor));
    }
}
