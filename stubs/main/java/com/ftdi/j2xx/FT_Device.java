// Stand-in for FTDI's D2XX driver for Android (com.ftdi.j2xx.FT_Device), which no Maven registry
// serves. Only the members the SDK calls. No serial line is behind it: writes go nowhere and no
// bytes are ever received. The SDK also uses the FT_Device object itself as a lock.
package com.ftdi.j2xx;

public class FT_Device {

	FT_Device() {
	}

	public boolean isOpen() {
		return true;
	}

	public boolean setBitMode(byte mask, byte bitMode) {
		return true;
	}

	public boolean setBaudRate(int baudRate) {
		return true;
	}

	public boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
		return true;
	}

	public boolean setFlowControl(short flowControl, byte xon, byte xoff) {
		return true;
	}

	public boolean setLatencyTimer(byte latency) {
		return true;
	}

	/** Returns the number of bytes written. */
	public int write(byte[] data, int length) {
		return length;
	}

	/** Bytes received and not yet read: none. */
	public int getQueueStatus() {
		return 0;
	}

	/** Moves up to length received bytes into data; returns how many: none. */
	public int read(byte[] data, int length) {
		return 0;
	}
}
