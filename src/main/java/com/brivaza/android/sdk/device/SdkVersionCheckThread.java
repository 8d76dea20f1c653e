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
        // At most one branch runs: API 17 needs an exact, case-sensitive "samsung" match, above 17
        // takes the second, and lower levels run neither.
        if (Build.VERSION.SDK_INT == 17 && Build.MANUFACTURER.equals("samsung")) {
            DeviceManager.access$1700(this.manager);
        }
        if (Build.VERSION.SDK_INT > 17) {
            DeviceManager.access$1800(this.manager);
        }
    }
}
