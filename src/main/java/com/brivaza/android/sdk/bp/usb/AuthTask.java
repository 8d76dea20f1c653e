/*
 * Runnable that asks the controller to authorize with the given app credentials. The call is
 * skipped when controller.accessGranted is already true.
 */
package com.brivaza.android.sdk.bp.usb;

import android.content.Context;

final class AuthTask implements Runnable {
    private final Context context;
    private final String appId;
    private final String appSecret;
    final USBControlForBP controller;
    AuthTask(USBControlForBP usbBloodPressureController, Context context1, String appId,String appSecret) {
        this.controller = usbBloodPressureController;
        this.context = context1;
        this.appId = appId;
        this.appSecret = appSecret;

    }
    /**
     * The flag is checked on every run, so the same task can run again and does nothing once
     * access is granted.
     */
    public void run() {
        if (controller.accessGranted==false) {
            controller.authorize(context, appId, appSecret);
        }

    }
}
