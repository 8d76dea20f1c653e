/*
 * Encrypts a copy of the input with the XXTEA rounds and returns that copy. The data and a 16-byte
 * key are read as big-endian 32-bit words.
 */
package com.brivaza.android.sdk.bp.control;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * 用于XXTEA的算法.
 * 使用XXTEA对数据加密.
 */
public final class XxteaCipher {
    public static byte[] encrypt(byte[] bPlainText, byte[] bKey) {

        ByteBuffer buf = ByteBuffer.wrap(bPlainText);//读取数据
        ByteBuffer key = ByteBuffer.wrap(bKey);
        //buf从第几位开始是要加密的
        byte[] output = new byte[buf.limit() - buf.position()];
        buf.get(output);
        output = ByteBuffer.wrap(output).array();

        IntBuffer v = ByteBuffer.wrap(output).asIntBuffer();
        //输入key
        IntBuffer k = key.asIntBuffer();

        // The key is read as whole ints and must give exactly four of them, or an exception is
        // thrown.
        if (k.limit() != 4)
            throw new IllegalArgumentException("XXTEA needs a 128-bits key");

        //输入至少需要2个int
        if (v.limit() < 2)
            return output;


        // Input shorter than 8 bytes has already been returned unchanged; trailing bytes beyond a
        // multiple of 4 lie outside v and stay as they were.
        int z = v.get(v.limit() - 1);
        int n = v.limit();
        int sum = 0, delta = 0x9E3779B9;
        int e, y, p, q;
        // The round count is 6 + 52/n, so 4 words (16 bytes) give 19 rounds and 2 words give 32.
        q = 6 + 52 / v.limit();
        while (q-- > 0) {
            sum += delta;
            e = sum >>> 2 & 3;
            for (p = 0; p < n - 1; ++p) {
                y = v.get(p + 1);
                v.put(p, z = v.get(p) + ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k.get(p & 3 ^ e) ^ z)));
            }
            y = v.get(0);
            v.put(p, z = v.get(n - 1) + ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k.get(p & 3 ^ e) ^ z)));
        }

        ByteBuffer buf2 = ByteBuffer.wrap(output);
        return buf2.array();
    }

}
