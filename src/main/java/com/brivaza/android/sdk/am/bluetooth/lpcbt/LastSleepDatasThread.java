/*
 * Does the same work as LastSleepDatasRetryThread, calling owner.control.lastSleepDatas() on a
 * separate thread once started.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class LastSleepDatasThread extends Thread {
    final LpcbtConnection owner;

    LastSleepDatasThread(LpcbtConnection lpcbtconnection) {
        owner = lpcbtconnection;
    }

    @Override
    public final void run() {
        owner.control.lastSleepDatas();
    }
}
