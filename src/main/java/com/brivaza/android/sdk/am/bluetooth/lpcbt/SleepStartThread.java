/*
 * Issues startSleepDatas through the owner connection's control on a separate thread; control is
 * read at run time, not construction.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class SleepStartThread extends Thread {
    final LpcbtConnection owner;

    SleepStartThread(LpcbtConnection lpcbtconnection) {
        owner = lpcbtconnection;
    }

    @Override
    public final void run() {
        owner.control.startSleepDatas();
    }
}
