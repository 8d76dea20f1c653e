/*
 * Binder that clients use to reach an LPCBT422Service. setContext stores the caller's Context on
 * the service, initialize gives it a new DeviceInfo and link device type 15, and getService
 * returns the service itself.
 */
package com.brivaza.android.sdk.ble.manager;

import android.content.Context;
import android.os.Binder;

public final class ServiceBinder422 extends Binder implements ServiceControl {
    final LPCBT422Service service;

    public ServiceBinder422(LPCBT422Service service) {
        this.service = service;
    }

    @Override
    public final void setContext(Context context) {
        this.service.context = context;
    }

    @Override
    public final void initialize() {
        this.service.idps = new DeviceInfo();
        this.service.setLinkDevieType(15);
    }

    @Override
    public final LPCBTService getService() {
        return this.service;
    }
}
