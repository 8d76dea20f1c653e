/*
 * Handler that, on message code 12, asks its LPCBT43Service to connect to the service's stored
 * myDevice, passing true; other message codes are ignored.
 */
package com.brivaza.android.sdk.ble.manager;

import android.os.Handler;
import android.os.Message;

final class ConnectHandler43 extends Handler {
    final LPCBT43Service service;

    ConnectHandler43(LPCBT43Service service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 12:
                this.service.connect(this.service.myDevice, true);
                break;
        }
    }
}
