/*
 * Sends framed commands over a BluetoothLink and waits for the reply. The reply arrives through
 * onBytes, which the constructor registers with the link's state observer. sendCommand builds each
 * frame with a sequence byte and checksum, writes it, then polls the response field until it holds
 * a reply whose header, length and checksum check out. sendAck and sendCommand both advance the
 * shared sequence counter by two. The two static helpers compare or reorder 16-byte blocks.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.os.SystemClock;
import com.brivaza.android.sdk.abi.observer.bluetooth.BytesObserver;

public final class BpBluetoothComm implements BytesObserver {
	public byte replyCode = (byte) 0;
	private int seq;
	private byte[] response;
	public int retries = 0;
	public boolean ready = false;
	boolean connected = false;
	public BluetoothLink link;
	private String tag = "CommBluetoothForBP";

	public BpBluetoothComm(BluetoothLink sLink) {
		link = sLink;
		seq = 1;

		link.stateObserver.receivers.add(this);
	}

	public final byte[] sendCommand(byte[] cmd) {
		byte[] data = null;
		if (cmd.length == 0) {
			return data;
		}
		// The loop body runs with i at 2, 1 and 0, giving at most three attempts.
		for (int i = 3; 0 != i--;) {
			this.response = null;
			// Frame: header, length, two sequence bytes, payload, checksum
			byte[] frame = new byte[5 + cmd.length];
			frame[0] = -80;
			frame[1] = (byte) (cmd.length + 2);
			frame[2] = 0;
			frame[3] = (byte) seq;
			// The checksum keeps the low byte of the sequence bytes plus every payload byte. For
			// example, seq 1 and payload {2, 3} give 6.
			int checksum = frame[2] + frame[3];
			for (int k = 0; k < cmd.length; k++) {
				frame[(k + 4)] = cmd[k];
				checksum += frame[(k + 4)];
			}
			frame[(cmd.length + 4)] = (byte) checksum;
			this.link.write(frame);

			// Poll for a valid reply
			int polls = 500;
			while (polls-- > 0) {
				if (this.response != null) {
					byte[] resp = this.response;
					int respLen = this.response.length;
					data = null;
					if (resp[0] == -96) {
						byte responseLen = resp[1];

						// The length byte counts the two sequence bytes plus the payload, so a
						// full reply is that length plus 3 bytes.
						if (responseLen + 3 == respLen) {
							byte[] copy = new byte[respLen - 5];
							byte sum = (byte) (resp[2] + resp[3]);
							for (int k = 0; k < -5 + respLen; k++) {
								copy[k] = resp[(k + 4)];
								sum = (byte) (sum + (0xFF & copy[k]));
							}
							if (sum == resp[(respLen - 1)]) {
								replyCode = resp[3];
								data = copy;
								ready = true;
							}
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
		// This runs once per call, whether or not a reply arrived.
		seq += 2;
		return data;
	}

	public final void sendAck(int sequence) {
		byte[] ack = new byte[6];
		ack[0] = -80;
		ack[1] = 3;
		ack[2] = -96;
		ack[3] = (byte) (sequence + 1);
		ack[4] = -95;
		ack[5] = (byte) (ack[2] + ack[3] + ack[4]);
		this.link.write(ack);
		seq += 2;
	}

	public static boolean matchesBlock(byte[] one, byte[] two, int pos) {
		// Only the first 16 bytes are compared, so both arrays need at least 16 bytes.
		for (int i = 0; i < 16; ++i) {
			if (one[i] != two[i]) {
				return false;
			}
		}
		return true;
	}

	public static byte[] transposeBlock(byte[] block) {
		byte[] output = new byte[16];
		for (int i = 0; i < 4; i++) {
			// This reverses the bytes within each 4-byte word, e.g. input bytes 0..3 land as 3, 2,
			// 1, 0.
			output[i] = block[3 - i];
			output[(i + 4)] = block[7 - i];
			output[(i + 8)] = block[11 - i];
			output[(i + 12)] = block[15 - i];
		}
		return output;

	}

	@Override
	public final void onBytes(byte[] bytes) {

		if (bytes != null) {

			// Only the latest non-null buffer is kept. sendCommand clears it before each send.
			this.response = bytes;

		}
	}
}
