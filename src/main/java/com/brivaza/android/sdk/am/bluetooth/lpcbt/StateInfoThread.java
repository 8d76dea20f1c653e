package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class StateInfoThread extends Thread {
    final LpcbtConnection owner;

    StateInfoThread(LpcbtConnection lpcbtconnection) {
        owner = lpcbtconnection;
    }

    @Override
    public final void run() {
        // pending is read when run executes, not at construction.
        owner.control.getStateInfo(LpcbtConnection.stripHeader(owner.pending));
    }
}
