/*
 * Converts control.offlineDataBytes, as read when run starts, to JSON under "offlineData" and
 * passes the string to hs3Subject's offline-data observers.
 */
package com.brivaza.android.sdk.hs.bluetooth;

/**
 * 拉取离线数据
 * 
 */
final class OfflineDataThread extends Thread {
    OfflineDataThread(HS3Control control) {
        this.control = control;
    }

    public void run() {
    	// 后台解析离线数据JSON
		String jsonData = this.control.changeHS3ByteArray2Json("offlineData", this.control.offlineDataBytes, false);

		// 返回离线数据
		this.control.hs3Subject.notifyObserveroffLineData(jsonData);
    }
	
	final HS3Control control;
}
