/*
 * Sends the owner connection's endSleepDatas control request on a new thread, so the caller of
 * start does not wait.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class SleepEndThread extends Thread {
    final LpcbtConnection owner;

    SleepEndThread(LpcbtConnection lpcbtconnection) {
        owner = lpcbtconnection;
    }

    @Override
    public final void run() {
        owner.control.endSleepDatas();
    }
}
