package com.brivaza.android.sdk.hs.wifi;

import java.util.TimerTask;

/**
* @hide
*/
final class ManagerCheckTask extends TimerTask {
    final WiFiCommManager manager;

    ManagerCheckTask(WiFiCommManager wiFiCommManager) {
        manager = wiFiCommManager;
    }

    @Override
    public final void run() {
        // Runs on a Timer and checks the online devices and broadcasts the search only while
        // WiFiCommManager.timerCancelled is false.
        if (!WiFiCommManager.timerCancelled)
            manager.checkOnlineAndBroadcast();
    }
}
