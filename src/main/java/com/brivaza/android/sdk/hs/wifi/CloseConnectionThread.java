/*
 * Closes one device connection on its own thread by casting the map entry's value to
 * HS5WiFiControl and calling CloseConnection.
 */
package com.brivaza.android.sdk.hs.wifi;

import java.util.Map;

/**
* @hide
*/
final class CloseConnectionThread extends Thread {
    final WiFiCommManager manager;
    private final Map.Entry entry;

    CloseConnectionThread(WiFiCommManager wiFiCommManager, Map.Entry entry) {
        this.manager = wiFiCommManager;
        this.entry = entry;
    }

    @Override
    public final void run() {
        ((HS5WiFiControl) (entry.getValue())).CloseConnection();
    }
}
