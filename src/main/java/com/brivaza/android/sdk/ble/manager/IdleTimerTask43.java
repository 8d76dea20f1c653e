/*
 * Timer task that stops scanning on its LPCBT43Service, then broadcasts the
 * DeviceManager.MSG_BLE_IDLE intent, so receivers get it only after scanning has stopped.
 */
package com.brivaza.android.sdk.ble.manager;

import android.content.Intent;

import com.brivaza.android.sdk.device.DeviceManager;

import java.util.TimerTask;

final class IdleTimerTask43 extends TimerTask {
    final LPCBT43Service service;

    IdleTimerTask43(LPCBT43Service service) {
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.stopScanning();
        this.service.sendBroadcast(new Intent(DeviceManager.MSG_BLE_IDLE));
    }
}
