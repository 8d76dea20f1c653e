/*
 * Picks which service DeviceManager binds from the Android API level: only Samsung on API 17 gets
 * bindLpcbt422Service, above 17 gets bindLpcbt43Service, anything else binds nothing.
 */
package com.brivaza.android.sdk.device;

import android.os.Build;

/**
 * 系统版本检查
 */
final class SdkVersionCheckThread extends Thread implements Runnable {

    final DeviceManager manager;

    SdkVersionCheckThread(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        if (Build.VERSION.SDK_INT == 17 && Build.MANUFACTURER.equals("samsung")) {
            this.manager.bindLpcbt422Service();
        }
        if (Build.VERSION.SDK_INT > 17) {
            this.manager.bindLpcbt43Service();
        }
    }
}
