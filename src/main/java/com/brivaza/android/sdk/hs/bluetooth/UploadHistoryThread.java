/*
 * Runs control.uploadHistoryData on this new thread so the caller does not block on it.
 */
package com.brivaza.android.sdk.hs.bluetooth;

/**
 * 历史数据上传线程
 * 
 */
final class UploadHistoryThread extends Thread {
    
	UploadHistoryThread(HS3Control control) {
        this.control = control;
    }

    public final void run() {
		 this.control.uploadHistoryData();
    }

    final HS3Control control;
}
