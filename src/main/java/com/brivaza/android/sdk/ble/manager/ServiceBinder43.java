/*
 * Binder that clients use to reach an LPCBT43Service. initialize builds an LPCBT from the
 * service's context and attaches the service to its lpcbtNotify. It then sets a new DeviceInfo and
 * link device type 15. Because LPCBT is built from the stored context, setContext should come
 * first.
 */
package com.brivaza.android.sdk.ble.manager;

import android.content.Context;
import android.os.Binder;

import com.brivaza.lpcbt.LPCBT;

public final class ServiceBinder43 extends Binder implements ServiceControl {

    final LPCBT43Service service;

    public ServiceBinder43(LPCBT43Service service) {

        this.service = service;
    }

    @Override
    public final void setContext(Context context) {

        this.service.context = context;
    }

    @Override
    public final void initialize() {

        this.service.lpcbt = new LPCBT(this.service.context);
        this.service.lpcbt.lpcbtNotify.attach(this.service.lpcbt, this.service);
        this.service.idps = new DeviceInfo();
        this.service.setLinkDevieType(15);
    }

    @Override
    public final LPCBTService getService() {
        return this.service;
    }
}
