/*
 * Rebuilds frames from a byte stream. feed queues incoming bytes and calls tryParse until a pass
 * consumes nothing. tryParse drops bytes until an 0xA0 header, then waits for the length byte plus
 * that many bytes and a checksum byte before handing a fresh array to the listener. The synced
 * flag carries across calls, so a header found in one read completes with bytes from later reads.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 数据包接收重组器<br>
 * 功能：从连续的字节流中识别、重组完整的数据帧<br>
 * 解析流程：<br>
 *   字节缓存：所有到达的原始字节先放入缓存<br>
 *   同步检测：在缓存中查找帧头标识，确认同步<br>
 *   帧分割：检测到帧头后，按长度字段提取完整帧<br>
 *   回调通知：将重组好的完整帧交给监听器处理<br>
 */
public final class PacketAssembler {
    private Queue buffer = new LinkedList();
    private boolean synced = false;
    private int lastSequence;
    private byte[] frame;
    private PacketListener listener;

    public final void setListener(PacketListener listener) {
        this.listener = listener;
    }

    public final void feed(byte[] bytes, int length) {
        for (int i = 0; i < length; i++) {
            this.buffer.offer(bytes[i]);
        }
        // Parses until a step takes nothing more, so every whole frame of the read is delivered.
        int before;
        do {
            before = this.buffer.size();
            tryParse();
        } while (this.buffer.size() < before);
    }

    private void tryParse() {
        if (this.buffer.size() < 6) {
            return;
        }
        int head = ((Byte) this.buffer.peek()).byteValue() & 255;
        if (160 == head) {
            this.synced = true;
            this.buffer.poll();
        }
        if (!this.synced) {
            this.buffer.poll();
            return;
        }
        int len = ((Byte) this.buffer.peek()).byteValue() & 255;
        // Header, length byte and checksum add 3: a length of 8 needs 10 queued bytes after the
        // header and yields an 11-byte frame starting A0 08.
        int totalLen = len + 3;
        if (this.buffer.size() >= len + 2) {
            byte[] temp = new byte[totalLen];
            temp[0] = (byte) 0xA0;
            for (int i = 1; i < totalLen; i++) {
                byte b = ((Byte) this.buffer.poll()).byteValue();
                temp[i] = b;
            }
            // A length of 0 gives a 3-byte frame that is consumed but not delivered.
            if (temp.length <= 3) {
                return;
            }
            int seq = temp[3] & 255;
            if (lastSequence != seq) {
                lastSequence = seq;
            }
            this.frame = new byte[temp.length];
            for (int i = 0; i < temp.length; i++) {
                this.frame[i] = temp[i];
            }
            this.synced = false;
            this.listener.onReceive(this.frame);
        }
    }
}
