/*
 * Request and reply framing for the HS3 scale over a SocketRwThread. The constructor registers
 * this object on transport.weightHandler, so onBytes stores each incoming frame in receivedData.
 * sendCommand frames a request, writes it and polls receivedData until unpackPacket accepts a
 * reply or the retries run out. The static sequenceNumber is shared by every instance, reset to 1
 * by each constructor and advanced after each send.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.os.SystemClock;

import com.brivaza.android.sdk.hs.c.ByteListener;

/**
 * HS3 秤的蓝牙通信协议实现
 *
 */
public final class Hs3Protocol implements ByteListener {

    private String logTag = "CommBluetoothForHS3";
    byte[] lastPacket = null;
    public SocketRwThread transport;
    public static int sequenceNumber;

    /**
     * 注册监听
     */
    public Hs3Protocol(SocketRwThread transport) {

        this.transport = transport;

        // 注册字节监听
        this.transport.weightHandler.addListener(this);
        // 这个值影响发送时，包中的sequence字段
        sequenceNumber = 1;
    }

    /**
     * 构建请求数据包
     */
    private byte[] buildPacket(byte cmd, byte[] data) {

        int l = 0;
        if (data != null) {
            l = data.length;
        }

        // Layout is B0, a length (3 plus data), A6, the command, the sequence, the data and a
        // checksum, which is the low byte of the sum from A6 through the data. For command 0x20
        // with no data at sequence 1, A6+20+01 = C7, giving B0 03 A6 20 01 C7.
        byte[] buf = new byte[l + 6];
        buf[0] = (byte) 0xB0;
        buf[1] = (byte) (l + 3);
        buf[2] = (byte) 0xA6;
        buf[3] = cmd;
        buf[4] = (byte) sequenceNumber;

        int sum = buf[2] + buf[3] + buf[4];

        for (int i = 0; i < l; i++) {
            buf[5+i] = data[i];
            sum += buf[5+i];
        }

        buf[5+l] = (byte) sum;
        lastPacket = buf;
        return lastPacket;
    }

    /**
     * 发送指令给秤
     */
    public final byte[] sendCommand(byte cmd, byte[] data) {

        // 构建请求包
        byte[] b = buildPacket(cmd, data);
        receivedData = null;

        byte[] packet = null;
        int retry = 3;
        // Up to three writes, each followed by up to 500 polls 1 ms apart; on a match both
        // counters are zeroed so both loops exit. With no valid reply the caller is blocked for at
        // least about 1.5 s and gets null.
        while (retry-- != 0) {
            // 核心逻辑
            this.transport.write(b);
            int timeout = 500;
            while (timeout-- > 0) {
                if (receivedData != null && (packet = unpackPacket(cmd, receivedData)) != null) {
                    timeout = 0;
                    retry = 0;
                    continue;
                }
                SystemClock.sleep(1);
            }

        }

        // Advanced by 2 whether or not a reply arrived.
        sequenceNumber += 2;

        return packet;
    }


    /**
     * 发送0xFF指令，不等待应答
     */
    public final byte[] sendQuery(byte cmd) {
        // Frames command 0xFF with no data whatever cmd is, and returns null without waiting for a
        // reply.
        byte[] b = buildPacket((byte) 0xff, null);
        this.transport.write(b);
        sequenceNumber += 1;
        return null;
    }


    byte[] receivedData = null;

    /**
     * 解包返回数据包
     */
    private byte[] unpackPacket(byte cmd, byte[] b) {

        // 数据包头部分出错; a reply has at least A0 L A6 FF seq sum
        if (b.length < 6 || b[0] != (byte) 0xA0) {
            return null;
        }

        // 数据包长度出错
        int len = 0xff & b[1];

        // The total frame length must equal the length byte plus 3, for the header, the length
        // byte and the checksum.
        if ((len + 3) != b.length) {
            return null;
        }

        // 数据号段出错
        if (b[2] != (byte) 0xA6) {
            return null;
        }

        // 这些命令的应答第4个字节须为0xFF
        switch (cmd) {
            case (byte) 0x20: {
                if (b[3] != (byte) 0xff) {
                    return null;
                }
            }
            break;

            case (byte) 0x23: {
                if (b[3] != (byte) 0xff) {
                    return null;
                }
            }
            break;

            case (byte) 0x25: {
                if (b[3] != (byte) 0xff) {
                    return null;
                }
            }
            break;

            case (byte) 0x27: {
                if (b[3] != (byte) 0xff) {
                    return null;
                }
            }
            break;
        }

        // Only bytes 2 to 4 enter the reply checksum; the returned payload is bytes 5 up to the
        // byte before the checksum.
        byte sum = (byte) (b[2] + b[3] + b[4]);

        if (sum != b[b.length - 1]) {
            return null;
        }

        // 数据包提取
        byte[] d = new byte[b.length - 6];

        for (int i = 0; i < b.length - 6; i++) {
            d[i] = b[i + 5];
        }

        return d;
    }

    /**
     * 实现了监听者的回调
     */
    @Override
    public final void onBytes(byte[] b) {

        receivedData = b;
    }

}
