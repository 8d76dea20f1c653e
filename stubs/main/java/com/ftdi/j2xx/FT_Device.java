// Stand-in for FTDI's D2XX driver for Android (com.ftdi.j2xx.FT_Device), which no Maven registry
// serves. Only the members the SDK calls. Behind it is the Line that was plugged in when it was
// opened (a test's device stand-in), or none: then writes go nowhere and no bytes are received.
// The SDK also uses the FT_Device object itself as a lock.
package com.ftdi.j2xx;

public class FT_Device {

	/** The far end of the serial line: gets what write() sends and holds what read() returns. */
	public interface Line {
		void write(byte[] data, int length);

		int available();

		int read(byte[] data, int length);
	}

	/** The line that devices opened from now on are plugged into; null: none. */
	public static volatile Line line;

	private final Line peer;

	FT_Device() {
		peer = line;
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
		if (peer != null) {
			peer.write(data, length);
		}
		return length;
	}

	/** Bytes received and not yet read. */
	public int getQueueStatus() {
		return peer == null ? 0 : peer.available();
	}

	/** Moves up to length received bytes into data; returns how many. */
	public int read(byte[] data, int length) {
		return peer == null ? 0 : peer.read(data, length);
	}
}
