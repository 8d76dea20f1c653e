/*
 * Sends command frames as tones through ToneSender and collects replies that the TunnerThread
 * dispatcher delivers to msgByte. A frame is three header bytes followed by data: byte 0 holds a
 * checksum nibble above a length nibble, byte 1 the command and byte 2 the sequence number.
 * sendCommand encodes the frame with SignalCodec, plays it up to five times and polls after each
 * play. parseReceive passes whatever arrived to parseReply, which validates it and, on success,
 * sets seq from the reply.
 */
package com.brivaza.android.sdk.bg.audio;

import android.os.SystemClock;

import com.houxiyang.guitar.Utils.ToneSender;
import com.houxiyang.guitar.Utils.TunnerThread;
import com.brivaza.android.sdk.bg.callback.ByteListener;

public final class NewLink implements ByteListener{

	public NewLink(TunnerThread tunnerThread)
	{
		this.sender = new ToneSender();
		this.sender.init();
		this.seq = 0;
		tunnerThread.dispatcher.removeListener(this);
		tunnerThread.dispatcher.addListener(this);
	}

	public final byte[] sendCommand(byte paramByte, byte[] paramArrayOfByte, int paramInt)
	{
		byte[] arrayOfByte2 = (byte[]) null;
		PitchDecoder.result=null;
		if (paramArrayOfByte != null)
		{
			arrayOfByte2 = new byte[3 + paramArrayOfByte.length];
			// 0-积分量, 1-指令, 2-流水号 3 -数据
			arrayOfByte2[1] = paramByte;
			// Only the low byte of seq goes out. It advances by two per frame unless a valid reply
			// resets it.
			arrayOfByte2[2] = (byte) seq;
			seq = seq + 2;
			// 计算总量
			int count = arrayOfByte2[1] + arrayOfByte2[2];
			for (int i = 0; i < paramArrayOfByte.length; i++)
			{
				arrayOfByte2[(i + 3)] = paramArrayOfByte[i];
				count += arrayOfByte2[(i + 3)];
			}
			// The checksum nibble is the high plus low nibble of count's low byte, and the shift
			// drops any carry past four bits. Example: command 0x10, seq 0 and data {0x05} give
			// count 0x15, so 1 + 5 = 6. Byte 0 then becomes 0x60 plus length 1, which is 0x61, and
			// the frame is {0x61, 0x10, 0x00, 0x05}.
			byte sum = (byte) ((count & 0xF0) >> 4);
			sum += (byte) (count & 0x0F);
			byte flag=(byte)(sum << 4);
			arrayOfByte2[0] = flag;
			// Only the low four bits of the data length fit here, so a length of 16 or more wraps.
			arrayOfByte2[0] = (byte) (arrayOfByte2[0] + (byte) (paramArrayOfByte.length&0x0F));
		}
		int[] arrayOfInt4 = SignalCodec.toFrequencies(SignalCodec.toNibbles(arrayOfByte2));

		byte[] arrayOfByte1 = null;
		// The timeout in poll cycles grows with frame length. A four-byte frame gives (5 × 11.6 +
		// 440.8) × 1.5 = 748.2, truncated to 748 cycles, and each empty cycle sleeps 1 ms.
		double tempTime=((arrayOfByte2.length+1)*11.6+440.8);
		int timeOut=(int)(tempTime*1.5);
		if (arrayOfByte2.length != 0)
			for (int i = 5; i-- != 0;)
			{
				this.sender.play(arrayOfInt4);
				int max=timeOut;
				if(max==0)max=1000;
				while (max-- > 0)
				{
					arrayOfByte1 = parseReceive(paramInt);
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
	 * While nothing longer than three bytes has arrived, this returns null and leaves received
	 * alone. Otherwise it validates the message and clears it, so a rejected reply is not checked
	 * again.
	 */
	private byte[] parseReceive(int paramInt){
		byte[] tempData=null;
		byte[] arrayOfReceived=null;
		if(received==null||received.length<=3){
			return null;
		}else{
			arrayOfReceived=received;
			tempData=parseReply(arrayOfReceived, paramInt);
			received=null;
			return tempData;
		}
	}

	boolean debug = true;
	ToneSender sender;
	private byte[] received;
	private int seq;
	/**
	 * paramInt names the expected reply kind. For a listed kind, the total length and one marker
	 * byte at index 3 or 5 must match; unlisted kinds go straight to the checksum. In every case
	 * the low nibble of byte 0 must equal the length minus three.
	 */
	private byte[] parseReply(byte[] paramArrayOfByte, int paramInt) {
		if (paramArrayOfByte == null) {
			if (debug) {
			}
			return null;
		}
		
		byte[] extr2 = null;
		byte[] extr = paramArrayOfByte;
		if (extr != null) {
			extr2 = extr;

			if (extr2 == null) {
				extr2 = null;
			}

			else if (extr2.length < 3) {
				extr2 = null;
			} else {
				//成功头哪位上地一位为整包数据的长度
				byte tempCount=(byte) (extr2[0] & 0x0F);
				byte[] packet = extr2;
				int count = packet.length;
				if (tempCount + 3 != count) {
					extr2 = null;
					if (debug) {
					}
				} else if ((paramInt == 0) && ((count != 7) || (packet[5] != 1))) {
					extr2 = null;
					if (debug) {
					}
				} else if ((paramInt == 1) && ((count != 22) || (packet[5] != 32))) {
					extr2 = null;
					if (debug) {
					}
				} else if ((paramInt == 2) && 
						((count != 13) || (packet[3] != -48))) {
					extr2 = null;
					if (debug) {
					}
				} else if ((paramInt == 3) && (count != 4)) {
					extr2 = null;
					if (debug) {
					}
				} else if ((paramInt == 31) && 
						((count != 17) || (packet[3] != -31))) {
					extr2 = null;
					if (debug) {
					}
				} else if ((paramInt == 32) && 
						((count != 13) || 
								(packet[3] != -30))) {
					extr2 = null;
					if (debug) {
					}
				} else if ((paramInt == 33) && 
						((count != 7) || 
								(packet[3] != -29))) {
					extr2 = null;
					if (debug) {
					}
				} else if ((paramInt == 34) && 
						((count != 7) || 
								(packet[3] != -28))) {
					extr2 = null;
					if (debug) {
					}
				} else if ((paramInt == 35) && 
						((count != 11) || 
								(packet[3] != -27))) {
					extr2 = null;
					if (debug) {
					}
				} else if ((paramInt == 36) && 
						((count != 12) || 
								(packet[3] != -26))) {
					extr2 = null;
					if (debug) {
					}
				} else if ((paramInt == 42) && 
						((count != 18) || (packet[3] != -5))) {
					extr2 = null;
					if (debug) {
					}
				} else if ((paramInt == 41) && (count != 13)) {
					extr2 = null;
					if (debug) {
					}
				} else if ((paramInt == 40) &&
						((count != 4) || 
							((packet[3] != -3) && (packet[3] != -2)))) {
					extr2 = null;
					if (debug) {
					}
				} else if ((paramInt == 52) && ((count != 4) || (packet[3] != 80))) {
					extr2 = null;
					if (debug) {
					}
				} else if ((paramInt == 51) && ((count != 4) || (packet[3] != 80))) {
					extr2 = null;
					if (debug) {
					}
				} else if ((paramInt == 50) && ((count != 4) || (packet[3] != 80))) {
					extr2 = null;
					if (debug) {
					}
				} else if ((paramInt == 66) && ((count != 4) || (packet[3] != 37))) {
					extr2 = null;
					if (debug) {
					}
				} else if ((paramInt == 65) && ((count != 4) || (packet[3] != 37))) {
					extr2 = null;
					if (debug){
					}
				} else if ((paramInt == 64) && ((count != 4) || (packet[3] != 37))) {
					extr2 = null;
					if (debug) {
					}
				} else if ((paramInt == 63) && ((count != 4) || (packet[3] != 37))) {
					extr2 = null;
					if (debug) {
					}

				}

				else if ((paramInt == 62) && ((count != 4) || (packet[3] != 37))) {
					extr2 = null;
					if (debug) {
					}
				} else if ((paramInt == 61) && ((count != 4) || (packet[3] != 37))) {
					extr2 = null;
					if (debug) {
					}
				} else if ((paramInt == 60) && ((count != 4) || (packet[3] != 37))) {
					extr2 = null;
					if (debug) {
					}
				} else {
					// The high nibble of byte 0 must equal the checksum over bytes 1 to the end,
					// folded as in sendCommand and masked to four bits. For example, {0x61, 0x10,
					// 0x00, 0x05} passes with 6 and yields the payload {0x05}.
					byte flag=(byte)((packet[0] >> 4)&0x0F);
					byte[] extr3 = new byte[packet.length-3];
					byte check =(byte)( packet[1] + packet[2]);
					for (int len = 0; len < packet.length - 3; len++) {
						extr3[len] = packet[len + 3];
						check += extr3[len];
					}
					byte temp2 = (byte) ((check & 0xF0) >> 4);
					temp2 += (byte) (check & 0x0F);
					temp2 = (byte) (temp2 & 0x0F);
					if(temp2!=flag)
					{
						if(debug){
						}
						return null;
					}else
					{
						if(debug){
						}
						seq = paramArrayOfByte[2]+1;
						extr2 = extr3;
					}
				}
			}
		}
		
		return extr2;
	}

	
	/**
	 * Plays a four-byte frame once without waiting for a reply. Byte 1 is 0, the sequence is seq +
	 * 1 (seq itself does not advance), and paramByte2 is the only data byte. With seq 2 and 0x05,
	 * count is 8, so byte 0 is 0x80 + 1 = 0x81.
	 */
	public final void sendCommand(byte paramByte1, byte paramByte2)
	{
		byte[] arrayOfByte1 = new byte[4];
		arrayOfByte1[1] = 0;
		arrayOfByte1[2] = ((byte) (seq+1));
		arrayOfByte1[3] = paramByte2;
		int count = arrayOfByte1[1] + arrayOfByte1[2] + arrayOfByte1[3];
		byte temp2 = (byte) ((count & 0xF0) >> 4);
		temp2 += (byte) (count & 0x0F);
		temp2 =(byte)(temp2<<4);
		temp2 = (byte) (temp2 + (byte) (1 & 0x0F));
		arrayOfByte1[0]=temp2;
		int[] arrayOfInt = SignalCodec.toFrequencies(SignalCodec.toNibbles(arrayOfByte1));
		sender.play(arrayOfInt);
	}

	/**
	 * Each delivered message replaces any unread one, so the polling loop only ever sees the
	 * latest.
	 */
	@Override
	public void msgByte(byte[] bytes) {
		this.received=bytes;

	}

}
