/*
 * Runs HS3Control.syncDeviceTime for one control on a new thread; like any Thread, an instance can
 * be started only once.
 */
package com.brivaza.android.sdk.hs.bluetooth;

/**
 * 控制顺序线程
 * 
 */
final class TimeSyncThread extends Thread {
    
	TimeSyncThread(HS3Control control) {
        // HS3Control
        this.control = control;
    }

    /**
     * Runs the control sequence on this thread instead of the caller's.
     */
    public void run() {
    	// 开始控制
    	HS3Control.syncDeviceTime(this.control);
    }

    // 监控类
	final HS3Control control;
}
