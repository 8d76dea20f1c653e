/*
 * Frames outgoing payloads and unwraps incoming ones for a DeviceLink. send wraps data as B0,
 * length (data + 2), 0, sequence, data, checksum; receive checks an A0 frame and returns the bytes
 * from index 6 up to the checksum. Both share the sequence counter: send advances it by two, while
 * receive adopts the device's sequence byte and adds one only for a valid frame.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据包编解码器<br>
 * 功能：为数据包添加/去除包头等包装信息<br>
 * 发送格式：包头 + 长度 + 0 + 序列号 + 数据内容 + 校验码<br>
 * 包头：1字节，0xB0（发送） 或 0xA0（接收）<br>
 * 长度：1字节，数据内容长度加2<br>
 * 序列号：1字节，递增标识包序号<br>
 * 数据内容：实际传输的有效数据<br>
 * 校验码：1字节，从第3字节起求和取低8位<br>
 */
public final class PacketCodec {
    private byte frameHeader = (byte) 0xB0;
    private int sequence = 1;
    private DeviceLink link;
    private ConcurrentHashMap pending = new ConcurrentHashMap();

    public PacketCodec(DeviceLink link) {
        this.link = link;
    }

    public final void send(byte[] data) {
        pending.clear();
        int frameSize = data.length + 2 + 3;
        byte[] frame = new byte[frameSize];
        frame[0] = frameHeader;
        frame[1] = (byte) (data.length + 2);
        frame[2] = 0;
        frame[3] = (byte) sequence;
        for (int i = 0; i < data.length; i++) {
            frame[4 + i] = data[i];
        }
        // The checksum is the low byte of the sum from index 2 up to, but not including, the last
        // byte.
        int sum = 0;
        for (int i = 2; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        frame[frame.length - 1] = (byte) sum;
        link.send(frame);
        pending.put(sequence & 0xFF, frame);
        nextSequence();
        nextSequence();
    }

    public final byte[] receive(byte[] frame) {
        if (frame[0] != (byte) 0xA0) {
            return null;
        }
        byte payloadLen = frame[1];
        if (frame.length == 6) {
            return null;
        }
        // The acknowledged send carries the previous sequence number; 0 wraps to 255.
        int ack = frame[3] == 0 ? 255 : (frame[3] & 0xFF) - 1;
        pending.remove(ack);
        sequence = frame[3];
        if (payloadLen != frame.length - 3) {
            return null;
        }
        int checkEnd = frame.length - 2;
        int checksum = 0;
        int expected = frame[checkEnd + 1] & 0xFF;
        for (int i = 2; i < checkEnd + 1; i++) {
            // Masking after each addition keeps a running sum modulo 256, matching the one-byte
            // checksum.
            checksum = checksum + frame[i] & 0xFF;
        }
        if (checksum != expected) {
            return null;
        }
        int dataStart = 6;
        int dataEnd = checkEnd;
        // Indexes 4 and 5 are skipped; a 9-byte frame yields indexes 6 and 7.
        byte[] data = new byte[dataEnd - dataStart + 1];
        for (int i = 0; i < data.length; i++) {
            data[i] = frame[dataStart + i];
        }
        nextSequence();
        return data;
    }

    private void nextSequence() {
        if (sequence == 255) {
            sequence = 0;
        } else {
            sequence++;
        }
    }
}
