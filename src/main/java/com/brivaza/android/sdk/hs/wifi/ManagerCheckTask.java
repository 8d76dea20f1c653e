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
        // Runs on a Timer and re-initializes the connection only while WiFiCommManager.isRunning
        // is false.
        if (!WiFiCommManager.isRunning)
            manager.initConnection();
    }
}
