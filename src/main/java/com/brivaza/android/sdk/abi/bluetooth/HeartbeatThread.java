package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Sends one command byte through manager.link.sendSelect on its own thread.
 */
final class HeartbeatThread extends Thread {
    final BloodPressureDevice manager;
    private final byte command;

    HeartbeatThread(BloodPressureDevice devoceManager, byte cmd) {
        this.manager = devoceManager;
        this.command = cmd;
    }

    @Override
    public final void run() {
        this.manager.link.sendSelect(this.command);
    }

}
