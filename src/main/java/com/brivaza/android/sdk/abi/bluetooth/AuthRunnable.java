/*
 * Runnable that starts a registration through BloodPressureDevice.startRegistrationTask with its
 * stored context and client credentials, unless the device already has a request pending.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.content.Context;

final class AuthRunnable implements Runnable {
    final BloodPressureDevice bpmdevice;
    private final Context context;
    private final String clientSecret;
    private final String clientId;

    AuthRunnable(BloodPressureDevice bpm, Context ctx, String cid,
            String csct) {
        this.bpmdevice = bpm;
        this.context = ctx;
        this.clientId = cid;
        this.clientSecret = csct;
    }

    @Override
    public final void run() {
        // StatusHandler clears isRequesting on every status except 33, so a run during a pending
        // request does nothing.
        if (!this.bpmdevice.isRequesting)
        {
            BloodPressureDevice.startRegistrationTask(this.bpmdevice,
                    this.context, this.clientId, this.clientSecret);
        }
    }
}
