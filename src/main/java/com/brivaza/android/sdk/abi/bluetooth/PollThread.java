package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Sends one command byte through manager.link.sendSelect on its own thread.
 */
final class PollThread extends Thread {
    final BloodPressureDevice manager;
    private final byte command;

    PollThread(BloodPressureDevice devoceManager, byte cmd) {
        this.manager = devoceManager;
        this.command = cmd;
    }

    @Override
    public final void run() {
        this.manager.link.sendSelect(this.command);
    }
}
