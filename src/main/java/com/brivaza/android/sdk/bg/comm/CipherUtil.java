/*
 * Encrypts a byte array with the XXTEA block cipher, reading data and key as big-endian 32-bit
 * words through ByteBuffer views.
 */
package com.brivaza.android.sdk.bg.comm;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public final class CipherUtil {
	public static byte[] xxteaEncrypt(byte[] paramArrayOfByte1,
			byte[] paramArrayOfByte2) {
		ByteBuffer localByteBuffer1 = ByteBuffer.wrap(paramArrayOfByte1);
		ByteBuffer localByteBuffer2 = ByteBuffer.wrap(paramArrayOfByte2);
		// Copies the input, so the caller's array is left unchanged and the returned array is the
		// copy.
		byte[] arrayOfByte = new byte[localByteBuffer1.limit()
				- localByteBuffer1.position()];
		localByteBuffer1.get(arrayOfByte);
		paramArrayOfByte1 = arrayOfByte;
		ByteBuffer localByteBuffer3 = ByteBuffer.wrap(paramArrayOfByte1);
		IntBuffer localData = localByteBuffer3.asIntBuffer();
		IntBuffer localKey = localByteBuffer2.asIntBuffer();
		// Only the whole-word count is checked, so a key of 16 to 19 bytes passes and any bytes
		// past the sixteenth are ignored.
		if (localKey.limit() != 4) {
			throw new IllegalArgumentException("XXTEA needs a 128-bits key");
		}

		// Data under 8 bytes comes back unencrypted, and trailing bytes beyond a multiple of 4 are
		// never touched.
		if (localData.limit() >= 2) {
			int m = localData.limit();

			// Round count: 2 words give 32 rounds and 4 words give 19.
			int j = 6 + 52 / localData.limit();

			int k = 0;
			int i8 = localData.get(m - 1);
			do {
				// In 32-bit wraparound arithmetic this subtraction adds the XXTEA delta.
				k -= 1640531527;
				int i6 = k >>> 2 & 0x3;

				int i2;
				for (i2 = 0;; i2++) {
					if (i2 >= m - 1)
						break;
					int i5 = localData.get(i2 + 1);
					i8 = localData.get(i2)
							+ ((i8 >>> 5 ^ i5 << 2) + (i5 >>> 3 ^ i8 << 4)
									^ (k ^ i5) + (localKey.get(i2 & 0x3
											^ i6) ^ i8));
					localData.put(i2, i8);
				}
				int i3 = localData.get(0);
				i8 = localData.get(m - 1)
						+ ((i8 >>> 5 ^ i3 << 2) + (i3 >>> 3 ^ i8 << 4)
								^ (k ^ i3) + (localKey.get(i2 & 0x3 ^ i6) ^ i8));
				localData.put(i2, i8);

				j--;
			} while (j > 0);
		}
		return localByteBuffer3.array();
	}
}
