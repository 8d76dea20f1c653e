/*
 * Drives the same tone link with a different frame layout. A command frame is the marker 0xB0, a
 * length byte, the command, the sequence, the data and a one-byte sum; it is played with
 * playLegacy up to three times, with a poll of received after each play. receive checks the 0xA0
 * start, the length byte, the 0xA2 marker at index 4, per-command length and marker bytes, and a
 * trailing sum, then returns the payload or null. seq is read here but never changed.
 */
package com.brivaza.android.sdk.bg.audio;

import android.os.Build;
import android.os.SystemClock;

import com.houxiyang.guitar.Utils.ToneSender;
import com.houxiyang.guitar.Utils.TunnerThread;
import com.brivaza.android.sdk.bg.callback.ByteListener;

public final class OldLink implements ByteListener{
	boolean debug = true;
	ToneSender sender;
	private byte[] received;
	private int seq;

	public OldLink(TunnerThread tunnerThread)
	{
		this.sender = new ToneSender();
		this.sender.init();
		this.seq = 0;
		tunnerThread.dispatcher.removeListener(this);
		tunnerThread.dispatcher.addListener(this);
	}

	/**
	 * Plays five tones of value 1000 through playLegacy. sendCommand sends these right after
	 * commands 30 and 43 on HTC models.
	 */
	public final void resetTimeout() {
		int[] arrayOfInt = new int[5];
		arrayOfInt[0] = 1000;
		arrayOfInt[1] = 1000;
		arrayOfInt[2] = 1000;
		arrayOfInt[3] = 1000;
		arrayOfInt[4] = 1000;
		this.sender.playLegacy(arrayOfInt);
	}

	public final byte[] sendCommand(byte paramByte, byte[] paramArrayOfByte, int paramInt)
	{
		byte[] arrayOfByte2 = null;
		if (paramArrayOfByte != null)
		{
			// The frame length is data length + 5. Byte 1 counts the command, the sequence and the
			// data, and the last byte is the low byte of their sum. Example: command 0x10, seq 0
			// and data {0x05} give {0xB0, 0x03, 0x10, 0x00, 0x05, 0x15}.
			arrayOfByte2 = new byte[3 + paramArrayOfByte.length + 2];
			arrayOfByte2[0] = -80;
			arrayOfByte2[1] = (byte)(2 + paramArrayOfByte.length);
			arrayOfByte2[2] = paramByte;
			arrayOfByte2[3] = (byte)this.seq;
			int count = arrayOfByte2[2] + arrayOfByte2[3];
			for (int i = 0; i < paramArrayOfByte.length; i++)
			{
				arrayOfByte2[(i + (2 + 2))] = paramArrayOfByte[i];
				count += arrayOfByte2[(i + (2 + 2))];
			}
			arrayOfByte2[(2 + 2 + paramArrayOfByte.length)] = (byte)count;
		}
		int[] arrayOfInt4 = SignalCodec.toFrequencies(SignalCodec.toNibbles(arrayOfByte2));
		byte[] arrayOfByte1 = null;
		if (arrayOfByte2.length != 0)
			for (int i = 3; i-- != 0;)
			{
				this.sender.playLegacy(arrayOfInt4);
				// Each attempt polls 1000 times at 1 ms, or 500 times when the model name contains
				// HTC.
				int time = 1000;
				if (Build.MODEL.contains("HTC"))
					time = 500;
				while (time-- > 0)
				{
					// time equals 499 only on the first poll of a 500 count, so the reset tones
					// follow the command once per attempt.
					if ((Build.MODEL.contains("HTC")) && (time == 499))
						if ((paramInt == 30) || (paramInt == 43))
							resetTimeout();
					arrayOfByte1 = receive(paramInt);
					if (arrayOfByte1 != null)
						break;
					SystemClock.sleep(1L);
				}
				if (arrayOfByte1 != null)
					break;
			}
		return arrayOfByte1;
	}

	/**
	 * Commands with no specific rule skip the length and marker table. The running sum starts from
	 * bytes 2 to 4 and adds the payload bytes from index 5 up to the last byte, which must equal
	 * it. Example: {0xA0, 0x04, 0x10, 0x00, 0xA2, 0x05, 0xB7} passes for such a command, since
	 * 0x10 + 0xA2 + 0x05 wraps to 0xB7.
	 */
	public final byte[] receive(int cmd) {
		byte[] extr2 = null;
		byte[] extr = this.received;
		if (extr != null) {
			extr2 = extr;
			if (extr2 == null) {
				extr2 = null;
			} else if (extr2.length < 5) {
				extr2 = null;
			} else {
				byte[] packet = extr2;
				int count = packet.length;
				if (packet[0] != -96) {
					if (debug) {
					}
					extr2 = null;
				} else if (packet[1] + 3 != count) {
					if (debug) {
					}
					extr2 = null;
				} else if (packet[4] != -94) {
					if (debug) {
					}
					extr2 = null;
				} else {
					byte check = (byte) (packet[2] + packet[3] + packet[4]);
					if (cmd == 0 && (count != 7 || packet[5] != 1)) {
						if (debug) {
						}
						extr2 = null;
					} else if (cmd == 1 && (count != 22 || packet[5] != 32)) {
						if (debug) {
						}
						extr2 = null;
					} else if (cmd == 2 && (count != 7 || (packet[5] != 45 && packet[5] != 46))) {
						if (debug) {
						}
						extr2 = null;
					} else if (cmd == 32 && (count != 22 || packet[2] != 50 || packet[5] != 63)) {
						if (debug) {
						}
						extr2 = null;
					} else if (cmd == 31 && (count != 16 || packet[2] != 49 || packet[5] != 63)) {
						if (debug) {
						}
						extr2 = null;
					} else if (cmd == 30 && (count != 28 || packet[2] != 48 || packet[5] != 63)) {
						if (debug) {
						}
						extr2 = null;
					} else if (cmd == 43 && (count != 23 || packet[2] != 34 || packet[5] != -5)) {
						if (debug) {
						}
						extr2 = null;
					} else if (cmd == 42 && (count != 23 || packet[2] != 33 || packet[5] != -5)) {
						if (debug) {
						}
						extr2 = null;
					} else if (cmd == 41 && (count != 23 || packet[2] != 32 || packet[5] != -5)) {
						if (debug) {
						}
						extr2 = null;
					} else if (cmd == 40 && (count != 7 || (packet[5] != -3 && packet[5] != -2))) {
						if (debug) {
						}
						extr2 = null;
					} else if (cmd == 51 && (count != 7 || packet[5] != 80)) {
						if (debug) {
						}
						extr2 = null;
					} else if (cmd == 50 && (count != 7 || packet[5] != 80)) {
						if (debug) {
						}
						extr2 = null;
					} else if (cmd == 65 && (count != 7 || packet[2] != -91 || packet[5] != 37)) {
						if (debug) {
						}
						extr2 = null;
					} else if (cmd == 64 && (count != 7 || packet[2] != -92 || packet[5] != 37)) {
						if (debug) {
						}
						extr2 = null;
					} else if (cmd == 63 && (count != 7 || packet[2] != -93 || packet[5] != 37)) {
						if (debug) {
						}
						extr2 = null;
					} else if (cmd == 62 && (count != 7 || packet[2] != -94 || packet[5] != 37)) {
						if (debug) {
						}
						extr2 = null;
					} else if (cmd == 61 && (count != 7 || packet[2] != -95 || packet[5] != 37)) {
						if (debug) {
						}
						extr2 = null;
					} else if (cmd == 60 && (count != 7 || packet[2] != -96 || packet[5] != 37)) {
						if (debug) {
						}
						extr2 = null;
					} else {
						byte[] extr3 = new byte[packet.length - 5];
						for (int len = 0; len < packet.length - 6; len++)
						{
							extr3[len] = packet[len + 5];
							check += extr3[len];
						}
						if (check != packet[(packet.length - 1)])
							extr2 = null;
						else
							extr2 = extr3;
					}
				}
			}
		}
		// The message is cleared even when rejected, so the next poll does not re-read it.
		this.received = null;
		return extr2;
	}

	@Override
	public void msgByte(byte[] bytes) {
		this.received=bytes;
	}
}
