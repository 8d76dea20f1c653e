/*
 * Runs the owner connection's lastSleepDatas request on its own thread, reading owner.control only
 * when run executes.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class LastSleepDatasRetryThread extends Thread {
    final LpcbtConnection owner;

    LastSleepDatasRetryThread(LpcbtConnection lpcbtconnection) {
        owner = lpcbtconnection;
    }

    @Override
    public final void run() {
        owner.control.lastSleepDatas();
    }
}
