/*
 * Polls the driver's device about every 20 ms while owner.reading is true. Each pass copies up to
 * 512 available bytes into rxQueue and then parses frames.
 */
package com.brivaza.android.sdk.bp.usb;

import com.brivaza.android.sdk.bp.log.Logger;

final class ReadThread extends Thread {
    final USBDriver owner;

    ReadThread(USBDriver usbBloodPressureDriver) {
        super();
        this.owner = usbBloodPressureDriver;
        // Priority 1 is Thread.MIN_PRIORITY.
        this.setPriority(1);
    }

    public final void run() {
        while (this.owner.reading) {
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
            }

            synchronized (this.owner.device) {
                this.owner.queueStatus = this.owner.device.getQueueStatus();
                if (this.owner.queueStatus > 0) {
                    // The read is capped at the 512-byte rxBuffer, and any extra bytes stay on the
                    // device for the next pass.
                    if (this.owner.queueStatus > 512) {
                        this.owner.queueStatus = 512;
                    }

                    this.owner.device.read(this.owner.rxBuffer, this.owner.queueStatus);
                    String tmpStr = "收到了数据:" + USBDriver.toHexString(this.owner.rxBuffer, this.owner.queueStatus);
                    Logger.info("usb", tmpStr);
                    for (int i = 0; i < this.owner.queueStatus; ++i) {

                        this.owner.rxQueue.offer(this.owner.rxBuffer[i]);
                    }

                    // Each call takes at most one frame, so these two calls drain up to two frames
                    // per pass.
                    this.owner.parseFrames();
                    this.owner.parseFrames();
                }
            }

        }

    }
}
