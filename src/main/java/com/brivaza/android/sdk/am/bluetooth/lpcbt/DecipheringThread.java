/*
 * Carries the payload that LpcbtConnection reassembled and transformed from the last
 * identification frame into control.deciphering on its own thread. This lets handleResponse return
 * right after its ack.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Hands the decoded handshake part to deciphering, which answers it with FC.
 */
final class DecipheringThread extends Thread {
	
	final LpcbtConnection connection;
	private final byte[] data;
	
	DecipheringThread(LpcbtConnection conn, byte[] data) {
		this.connection = conn;
		// The array is kept by reference, not copied.
		this.data = data;
	}

	@Override
	public final void run() {
		this.connection.control.deciphering(this.data);
	}
}
