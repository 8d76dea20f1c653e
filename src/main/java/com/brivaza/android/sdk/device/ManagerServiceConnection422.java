/*
 * Binds DeviceManager to the BLE service: on connect it stores the service, passes it to
 * setLpcbtService and prepares bleHelper; on disconnect it drops only the service reference.
 */
package com.brivaza.android.sdk.device;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brivaza.android.sdk.ble.manager.ServiceControl;

/**
 * 服务连接
 */
final class ManagerServiceConnection422 implements ServiceConnection {
    final DeviceManager manager;

    ManagerServiceConnection422(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceControl; the service is stored and passed to setLpcbtService
        // before bleHelper is set and initialized.
        this.manager.lpcbtService = ((ServiceControl) service).getService();
        this.manager.setLpcbtService(this.manager.lpcbtService);
        // The binder itself is kept as bleHelper; setContext runs before initialize, so initialize
        // sees the manager's context.
        this.manager.bleHelper = (ServiceControl) service;
        this.manager.bleHelper.setContext(this.manager.context);
        this.manager.bleHelper.initialize();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only lpcbtService is cleared; bleHelper still holds the old binder.
        this.manager.lpcbtService = null;
    }
}
