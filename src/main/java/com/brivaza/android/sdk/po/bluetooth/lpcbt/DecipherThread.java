/*
 * Hands the decoded handshake bytes to the control's deciphering method on a separate thread,
 * outside handleResponse.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

final class DecipherThread extends Thread {
	final PO3CommandHandler handler;
	private final byte[] data;

	DecipherThread(PO3CommandHandler handler, byte[] data) {
		this.handler = handler;
		this.data = data;
	}
	
	@Override
	public void run() {
		handler.po3Control.deciphering(data);
	}
}
