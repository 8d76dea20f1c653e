/*
 * Carries a user id and host to HS5WiFiControl.connect on a new thread.
 */
package com.brivaza.android.sdk.hs.wifi;

/**
* @hide
*/
final class ConnectRunnable implements Runnable {
    final HS5WiFiControl control;
    private final String userId;
    private final String host;

    ConnectRunnable(HS5WiFiControl hs5WiFiControl, String userId, String host) {
        control = hs5WiFiControl;
        this.userId = userId;
        this.host = host;
    }

    /**
     * Connects only when no device identification is in progress.
     */
    @Override
    public final void run() {
        // A run that finds a check in progress is dropped, not retried.
        if (!control.identifying)
            control.connect(userId, host);
    }
}
