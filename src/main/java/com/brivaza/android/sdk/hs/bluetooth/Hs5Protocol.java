/*
 * Framing for the HS5 scale over a SocketRwThread, with a zero byte where HS3 puts the command and
 * a checksum over the whole body. onBytes stores each incoming frame in receivedData. sendCommand
 * writes and polls for a reply, while sendData, sendRaw and sendAck write without waiting. The
 * private static sequenceNumber is shared by all instances, set to 1 by each constructor and
 * advanced by 2 after each send method, sendRaw included, although sendRaw does not embed it.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.os.SystemClock;

import com.brivaza.android.sdk.hs.c.ByteListener;

/**
 * HS5 秤的蓝牙通信协议实现
 *
 */
public final class Hs5Protocol implements ByteListener {

	private boolean logEnabled = true;
	private String logTag = "CommBluetoothForHS5";
	public SocketRwThread transport;
	private static int sequenceNumber = 0;

	public Hs5Protocol(SocketRwThread transport) {
		this.transport = transport;
		transport.weightHandler.addListener(this);
		sequenceNumber = 1;
	}

	private static byte[] buildPacket(byte[] data) {
		// Layout is B0, a length (data plus 2), 00, the sequence, the data and a checksum of bytes
		// 2 through the end of the data; data must not be null. Data {01} at sequence 1 gives B0
		// 03 00 01 01 02.
		byte[] buf = new byte[data.length + 5];
		buf[0] = (byte) 0xb0;
		buf[1] = (byte) (data.length + 2);
		buf[2] = (byte) 0;
		buf[3] = (byte) sequenceNumber ;

		int sum = buf[2] + buf[3];

		for (int i = 0; i < data.length; i++) {
			buf[4 + i] = data[i];
			sum += buf[4 + i];
		}

		buf[data.length + 4] = (byte) sum;

		return buf;
	}

	public final byte[] sendCommand(byte[] data) {

		byte[] b = buildPacket(data);

		receivedData = null;

        byte[] packet = null;
        int retry = 3;
        // Three attempts of up to 500 polls 1 ms apart each; a null result means no received frame
        // passed unpackPacket.
        while (retry -- != 0) {
            if (this.logEnabled) {
                String outString = "send " + toHexString(b, b.length);
            }
            // 发送
            this.transport.write(buildPacket(data));
            
            int timeout = 500;
            while (timeout-- > 0) {
                if (receivedData != null && (packet = unpackPacket(receivedData)) != null) {
                    timeout = 0;
                    retry = 0;
                    continue;
                }
                SystemClock.sleep(1);
            }
            
        }

		sequenceNumber += 2;

		return packet;
	}

	byte[] receivedData = null;

	/**
	 * 发送原始数据，不封包
	 */
	public final void sendRaw(byte[] data) {
        if (this.logEnabled) {
            String outString = "send " + toHexString(data, data.length);
        } 
		this.transport.write(data);

		sequenceNumber += 2;
	}

	/**
	 * 封包后发送
	 */
	public final void sendData(byte[] data) {
		byte[] b = buildPacket(data);
        if (this.logEnabled) {
            String outString = "send " + toHexString(b, b.length);
        } 
		this.transport.write(b);

		sequenceNumber += 2;
	}
	
	/**
	 * 解包
	 */
	private byte[] unpackPacket(byte[] b) {

		toHexString(b, b.length);

		// 头部分出错
		if (b[0] != (byte) 0xA0) {
			return null;
		}
		
		// 数据包长度出错
		int len = b[1]; 
		if ((len + 3 ) != b.length) {
			return null;
		}

		// 校验
		byte sum = 0;

		sum = (byte) (b[2] + b[3]);

		// Sums bytes 4 up to the byte before the checksum, so every byte after the length byte
		// enters the check.
		for (int i = 0; i < b.length - 5; i++) {
			sum += 0xff & b[4 + i];
		}

		if (sum != b[b.length - 1]) {
			return null;
		}

		// 数据包提取
		byte[] d = new byte[b.length - 5];

		for (int i = 0; i < b.length - 5; i++) {
			d[i] = b[i + 4];
		}

		return d;
	}
	
	/**
	 * 发送ACK信息
	 */
	public final void sendAck(int sn) {

		// Fixed ACK frame: B0 03 A0, the received number plus 1, A9, and a checksum of bytes 2 to
		// 4.
		byte[] buf = new byte[6];
		buf[0] = (byte) 0xb0;
		buf[1] = (byte) (3);
		buf[2] = (byte) 0xa0;
		buf[3] = (byte) (sn + 1);
		buf[4] = (byte) 0xa9;

		int sum = buf[2] + buf[3] + buf[4];

		buf[5] = (byte) sum;

        if (this.logEnabled) {
            String outString = "send ack " + toHexString(buf, buf.length);
        } 
		this.transport.write(buf);

		sequenceNumber += 2;
	}

	/**
	 * 日志
	 */
	public static String toHexString(byte[] b, int byteLength) {
		// Two uppercase hex digits per byte for the first byteLength bytes: {0x0A, 0xFF} gives
		// "0AFF".
		String ret = "";
		for (int i = 0; i < byteLength; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}
	
	@Override
	/**
	 * 接到蓝牙信息
	 */
	public final void onBytes(byte[] b) {
		
		if (this.logEnabled) {
			String outString = "接收到：" + toHexString(b, b.length);
		}
		receivedData = b;
	}

}
