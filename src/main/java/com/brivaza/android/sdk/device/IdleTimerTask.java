package com.brivaza.android.sdk.device;

import android.content.Intent;

import java.util.TimerTask;

/**
 * 发送蓝牙空闲消息
 */
final class IdleTimerTask extends TimerTask {

    final DeviceManager manager;

    IdleTimerTask(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Classic discovery ends before the MSG_BT_IDLE broadcast goes out.
        this.manager.bluetoothAdapter.cancelDiscovery();
        this.manager.context.sendBroadcast(new Intent(DeviceManager.MSG_BT_IDLE));
    }
}
