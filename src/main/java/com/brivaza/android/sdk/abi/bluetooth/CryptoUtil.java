/*
 * Encrypts a copy of the input with XXTEA rounds, reading data and key as big-endian 32-bit words;
 * the input array itself is left unchanged.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public final class CryptoUtil {
	public CryptoUtil() {
	}

	/**
	 * 基于XXTEA算法处理数据的副本并返回该副本
	 */
	public static byte[] encrypt(byte[] data, byte[] key) {
		ByteBuffer dataBuffer = ByteBuffer.wrap(data);
		ByteBuffer keyBuffer = ByteBuffer.wrap(key);
		byte[] copy = new byte[dataBuffer.limit() - dataBuffer.position()];
		dataBuffer.get(copy);
		ByteBuffer copyBuffer = ByteBuffer.wrap(copy);
		IntBuffer values = copyBuffer.asIntBuffer();
		IntBuffer keyWords = keyBuffer.asIntBuffer();
		// The key must yield exactly four int words, meaning 16 to 19 bytes; any other length
		// throws.
		if (keyWords.limit() != 4) {
			throw new IllegalArgumentException("XXTEA needs a 128-bits key");
		} else {
			// With fewer than two words (under 8 bytes) the copy comes back unchanged, and bytes
			// past the last whole word are never altered. Rounds are 6 + 52/n, so 8 bytes gives 32
			// rounds.
			if (values.limit() >= 2) {
				int count = values.limit();
				int rounds = 6 + 52 / values.limit();
				int sum = 0;
				int z = values.get(count - 1);

				do {
					int e = (sum -= 1640531527) >>> 2 & 3;
					int p;
					for (p = 0; p < count - 1; p++) {
						int y = values.get(p + 1);
						z = values.get(p) + ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)
								^ (sum ^ y) + (keyWords.get(p & 3 ^ e) ^ z));
						values.put(p, z);
					}

					int y = values.get(0);
					z = values.get(count - 1) + ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)
							^ (sum ^ y) + (keyWords.get(p & 3 ^ e) ^ z));
					values.put(p, z);
				} while (--rounds > 0);
			}

			return copyBuffer.array();
		}
	}
}
