/*
 * Reads from a Bluetooth socket on its own thread and routes each read by the command byte at
 * index 5. Some bytes go only to rawDataSubject, some only to byteSubject, some to both, and any
 * other byte goes to rawDataSubject. Each observer gets a fresh copy that copyFrame has checked
 * against the frame's length byte, or null if the check fails. A read error or end of stream ends
 * the loop and removes the device's colon-free MAC from BPCommManager.mapBPDeviceConnected. It
 * then reports the error to byteSubject and broadcasts a disconnect intent.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.brivaza.android.sdk.bp.observer_bp.ByteSubject;
import com.brivaza.android.sdk.bp.observer_bp.RawDataSubject;
import com.brivaza.android.sdk.device.DeviceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("unused")
public final class BluetoothReaderThread extends Thread
{
	public BluetoothDevice device = null;
	public BluetoothSocket socket = null;
	private InputStream in = null;
	private OutputStream out = null;
	/**
	 * Within this class it is cleared only on a read failure; while it stays true the loop keeps
	 * reading.
	 */
	public boolean running = true;
	private int receiveCount = 0;
	/**
	 * The buffer is reused by every read. copyFrame accepts a read only when its byte count
	 * matches the frame's own length byte, so frames are never joined across reads.
	 */
	private byte[] received = new byte[256];// 每次接受数据
	private byte commandType;
	public ByteSubject byteSubject;
	private Context context;
	public RawDataSubject rawDataSubject;
	private Intent disconnectIntent;

	public BluetoothReaderThread(Context context, BluetoothDevice device,	BluetoothSocket socket) throws IOException {
		this.context = context;
		this.device = device;
		this.socket = socket;
		this.in = this.socket.getInputStream();
		this.out = this.socket.getOutputStream();
		byteSubject = new ByteSubject();
		rawDataSubject = new RawDataSubject();
	}

	@Override
	public final void run() {
		while (this.running) {
			try {
				// Blocks until the socket delivers bytes, and returns at most 256 of them.
				this.receiveCount = this.in.read(this.received);
				// End of stream is a disconnect, handled as a read error below.
				if (this.receiveCount < 0) {
					throw new IOException("end of stream");
				}
				// A frame shorter than 6 bytes has no command byte; it goes to rawDataSubject as null.
				this.commandType = this.receiveCount > 5 ? this.received[5] : 0;

				// 按命令字节分发给不同的观察者
				if (commandType == (byte) 0xFB || commandType == (byte) 0xFD || commandType == (byte) 0x21
						|| commandType == (byte) 0x20 || commandType == (byte) 0x24 || commandType == (byte) 0x40
						|| commandType == (byte) 0x41) {
					rawDataSubject.notifyRawData(copyFrame(received,
							receiveCount));
					continue;
				}
				if (commandType == (byte) 0x30 || commandType == (byte) 0x3A) {
					// Each subject gets its own copy, so the two observers never share one array.
					byteSubject.notifyByte(copyFrame(received, receiveCount));
					rawDataSubject.notifyRawData(copyFrame(received,
							receiveCount));
					continue;
				}
				if (commandType == (byte) 0x32 || commandType == (byte) 0x3E || commandType == (byte) 0x3C || commandType == (byte) 0x3D
						|| commandType == (byte) 0x36 || commandType == (byte) 0x38) {
					byteSubject.notifyByte(copyFrame(received, receiveCount));
					continue;
				}
				rawDataSubject.notifyRawData(copyFrame(received, receiveCount));
			} catch (IOException e) {
				running = false;
				// The key is the MAC with colons removed, the same form used for the intent's mac
				// extra.
				BPCommManager.mapBPDeviceConnected.remove(this.device.getAddress().replace(":", ""));
				byteSubject.notifyError();
				
				// 发送设备断开广播
				disconnectIntent = new Intent(DeviceManager.MSG_DISCONNECT_DEVICE);
				disconnectIntent.putExtra("mac", device.getAddress().replace(":", ""));
				// A device whose name holds neither BP5 nor BP7, or is not known, gets no "type" extra.
				String name = this.device.getName();
				if(name != null && name.contains("BP5"))
				{
					disconnectIntent.putExtra("type", "BP5");
				}
				else if(name != null && name.contains("BP7"))
				{
					disconnectIntent.putExtra("type", "BP7");
				}
				context.sendBroadcast(disconnectIntent);
				
				break;
			}
		}
	}

	/**
	 * Writes and flushes the whole array. An IOException is only printed, so the caller gets no
	 * sign of the failure.
	 */
	public final void write(byte[] data) {
		try {
			this.out.write(data, 0, data.length);
			this.out.flush();
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An IOException from closing is swallowed.
	 */
	public final void close() {
		try {
			this.socket.close();
			return;
		} catch (IOException e) {
		}
	}

	/**
	 * Gives two uppercase hex digits for each of the first length bytes. For example, {0x0A,
	 * (byte) 0xFF} gives "0AFF".
	 */
	private static String toHex(byte[] received, int length) {
		String hexValue = "";

		for (int i = 0; i < length; i++) {
			int value = 0xFF & received[i];
			String hex = Integer.toHexString(value);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			hexValue = hexValue + hex.toUpperCase();
		}

		return hexValue;
	}

	// 复制一帧数据，长度不足或与帧内长度字段不符时返回null
	private static byte[] copyFrame(byte[] received, int length) {
		byte[] validate = new byte[length];
		for (int i = 0; i < length; i++) {
			validate[i] = received[i];
		}
		if (validate.length < 6) {
			return null;
		}
		// The byte at index 1 counts the frame minus three bytes, so validate[1] = 5 accepts only
		// an 8-byte read. The byte is signed, so a value of 0x80 or more makes the sum negative
		// and the frame never matches.
		int protocolLen = validate[1] + 3;
		if (validate.length != protocolLen) {
			return null;
		}
		return validate;
	}
}
