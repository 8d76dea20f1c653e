/*
 * Runnable that calls HS3Control.verifyAndConnect with the stored app id and key, but only when
 * control.verifying is false at the moment it runs.
 */
package com.brivaza.android.sdk.hs.bluetooth;

final class ControlCallTask implements Runnable {
    ControlCallTask(HS3Control control, String appId, String appKey) {
        this.control = control;
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public final void run() {
        // 未在验证中时才发起验证
        if (!this.control.verifying) {
            HS3Control.verifyAndConnect(this.control, appId, appKey);
        }
    }

    final HS3Control control;
    private final String appId;
    private final String appKey;
}
