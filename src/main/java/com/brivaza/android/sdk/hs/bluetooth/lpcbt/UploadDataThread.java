/*
 * Requests the device's history data from its own thread, reaching the control through the
 * protocol's hs4Control field and calling uploadDatas.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

/**
 * 上传数据
 */
final class UploadDataThread extends Thread {
	final LpcbtProtocol protocol;

	UploadDataThread(LpcbtProtocol protocol) {
		this.protocol = protocol;
	}

	@Override
	public final void run() {
		this.protocol.hs4Control.uploadDatas();
	}
}
