/*
 * Defers a single sendAck to a new thread; manager.link is read when run executes, while the byte
 * was fixed when the instance was built.
 */
package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Acknowledges a device frame by its sequence byte through manager.link.sendAck on its own thread.
 */
final class ZeroingAckThread extends Thread {
    final BloodPressureDevice manager;
    private final byte command;

    ZeroingAckThread(BloodPressureDevice manager, byte cmd) {
        this.manager = manager;
        this.command = cmd;
    }

    @Override
    public final void run() {
        this.manager.link.sendAck(this.command);
    }

}
