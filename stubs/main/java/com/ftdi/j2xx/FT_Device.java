// Stand-in for FTDI's D2XX driver for Android (com.ftdi.j2xx.FT_Device), which no Maven registry
// serves. Only the members the SDK calls. The serial line ends in one seam: what the SDK writes
// goes to FT_Device.peer (the device on the far end, set by test code), and what the far end
// sends is queued with receive(), to be returned by getQueueStatus() and read(). The SDK also
// uses the FT_Device object itself as a lock.
package com.ftdi.j2xx;

import android.hardware.usb.UsbDevice;

import java.util.Arrays;
import java.util.LinkedList;

public class FT_Device {

	/** The device on the far end of the serial line. */
	public interface Peer {
		void onWrite(FT_Device device, byte[] data);
	}

	public static volatile Peer peer;

	private final UsbDevice usbDevice;
	private final LinkedList<Byte> rxQueue = new LinkedList<Byte>();
	private boolean open = true;

	FT_Device(UsbDevice usbDevice) {
		this.usbDevice = usbDevice;
	}

	public boolean isOpen() {
		return open;
	}

	public boolean setBitMode(byte mask, byte bitMode) {
		return open;
	}

	public boolean setBaudRate(int baudRate) {
		return open;
	}

	public boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
		return open;
	}

	public boolean setFlowControl(short flowControl, byte xon, byte xoff) {
		return open;
	}

	public boolean setLatencyTimer(byte latency) {
		return open;
	}

	/** Sends length bytes of data to the far end; returns the number written, -1 if closed. */
	public int write(byte[] data, int length) {
		if (!open) {
			return -1;
		}
		Peer p = peer;
		if (p != null) {
			p.onWrite(this, Arrays.copyOf(data, length));
		}
		return length;
	}

	/** Bytes received and not yet read. */
	public int getQueueStatus() {
		synchronized (rxQueue) {
			return rxQueue.size();
		}
	}

	/** Moves up to length received bytes into data; returns how many. */
	public int read(byte[] data, int length) {
		synchronized (rxQueue) {
			int count = Math.min(Math.min(length, data.length), rxQueue.size());
			for (int i = 0; i < count; i++) {
				data[i] = rxQueue.poll();
			}
			return count;
		}
	}

	/** The far end sends bytes: they are queued for read(). */
	public void receive(byte[] data) {
		synchronized (rxQueue) {
			for (byte b : data) {
				rxQueue.add(b);
			}
		}
	}
}
