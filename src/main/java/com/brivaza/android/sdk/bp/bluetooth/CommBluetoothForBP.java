/*
 * Sends framed commands and acknowledgements over the reader thread's socket and matches replies
 * that arrive asynchronously. msgRawData stores the latest frame in the volatile response, and
 * sendCommand polls that field until a reply with a valid checksum appears. seq is shared by both
 * send paths and advances by 2 per call.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import android.os.SystemClock;

import com.brivaza.android.sdk.bp.observer_bp.RawDataObserver;

/**
 * BP5/BP7 蓝牙命令收发: frames a command, writes it through the reader thread's socket and waits
 * for the reply that the reader thread hands to rawDataSubject.
 */
public final class CommBluetoothForBP implements RawDataObserver {
	private int seq;
	private volatile byte[] response;
	public BluetoothReaderThread thread;

	public CommBluetoothForBP(BluetoothReaderThread readerThread) {
		thread = readerThread;
		// 序号默认为 1
		seq = 1;
		thread.rawDataSubject.observers.add(this);
	}

	/**
	 * Frame: B0, payload length + 2, 00, seq, payload, checksum (byte sum from index 2). Up to
	 * three attempts of 500 polls of about 1 ms each; returns the reply payload (from index 4), or
	 * null if no valid reply came.
	 */
	public final byte[] sendCommand(byte[] cmd) {
		byte[] data = null;
		if (cmd.length == 0) {
			return data;
		}
		// Runs three times (i = 3, 2, 1); each try clears response first so that a reply from an
		// earlier try is not taken.
		for (int i = 3; 0 != i--;) {
			this.response = null;
			byte[] frame = new byte[5 + cmd.length];
			// Example: cmd A1 31 with seq 1 gives B0 04 00 01 A1 31 D3, since 0x01 + 0xA1 + 0x31 =
			// 0xD3.
			frame[0] = -80;
			frame[1] = (byte) (cmd.length + 2);
			frame[2] = 0;
			frame[3] = (byte) seq;
			int j = frame[2] + frame[3];
			for (int k = 0; k < cmd.length; k++) {
				frame[(k + 4)] = cmd[k];
				j += frame[(k + 4)];
			}
			frame[(cmd.length + 4)] = (byte) j;
			thread.write(frame);

			// 等待有效回复
			int j2 = 500;
			while (j2-- > 0) {
				byte[] resp = this.response;
				if (resp != null) {
					int respLen = resp.length;
					data = null;
					// A reply needs 0xA0 first and a length byte 3 less than the frame length; its
					// payload excludes the four header bytes and the checksum.
					if (resp[0] == -96 && resp[1] + 3 == respLen) {
						byte[] copy = new byte[respLen - 5];
						byte sum = (byte) (resp[2] + resp[3]);
						for (int k = 0; k < respLen - 5; k++) {
							copy[k] = resp[(k + 4)];
							sum = (byte) (sum + (0xFF & copy[k]));
						}
						if (sum == resp[(respLen - 1)]) {
							data = copy;
						}
					}
					if (data != null)
						break;
				} else {
					SystemClock.sleep(1);
				}
			}

			if (data != null)
				break;
		}
		// A retry reuses the same seq; only the finished call, answered or not, moves it on by 2.
		seq += 2;
		return data;
	}

	/**
	 * Acknowledges a frame the device sent with sequence byte sequence: B0 03 A0 sequence+1 A1 sum.
	 */
	public final void sendStatus(byte sequence) {
		byte[] ack = new byte[6];
		ack[0] = -80;
		ack[1] = 3;
		ack[2] = -96;
		ack[3] = (byte) (sequence + 1);
		ack[4] = -95;
		ack[5] = (byte) (ack[2] + ack[3] + ack[4]);
		thread.write(ack);
		seq += 2;
	}

	@Override
	public final void msgRawData(byte[] data) {
		// Malformed frames arrive as null and are ignored.
		if (data != null) {
			this.response = data;
		}
	}
}
