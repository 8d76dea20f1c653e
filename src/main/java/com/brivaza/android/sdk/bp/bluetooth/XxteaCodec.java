package com.brivaza.android.sdk.bp.bluetooth;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**XXTEA加密运算，在输入数据的副本上进行 */
public final class XxteaCodec
{
	/**
	 * Works on a copy and leaves data untouched. The key must be 16–19 bytes (four whole
	 * big-endian ints). Data under 8 bytes comes back copied but unchanged, and bytes past the
	 * last whole int stay as they are.
	 */
	public static byte[] encrypt(byte[] data, byte[] keyBytes)
	{
		ByteBuffer kb = ByteBuffer.wrap(keyBytes);
		ByteBuffer ab = ByteBuffer.wrap(data);
		byte[] ha = new byte[ab.limit() - ab.position()];
		ab.get(ha);
		ab = ByteBuffer.wrap(ha);
		IntBuffer res = ab.asIntBuffer();
		IntBuffer key = kb.asIntBuffer();
		if (key.limit() != 4)
		{
			throw new IllegalArgumentException("XXTEA needs a 128-bits key");
		} 
		if(res.limit() < 2){
			return ab.array();
		}
		int DELTA = 0x9e3779b9;
		int r = 0, m = 0, h = 0;
		// More words mean fewer rounds: 2 ints give 32, 4 ints give 19.
		int rounds = 6 + 52 / res.limit();
		int sum = 0;
		int n = res.limit();
		int z = res.get(n - 1);
		int y = res.get(0);
		do
		{
			sum += DELTA;
			r = (sum >>> 2) & 3;
			for (m = 0; m < n - 1; m++)
			{
				y = res.get(m + 1);
				h = ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))
						^ (sum ^ y) + (key.get((m & 3) ^ r) ^ z);
				z = res.get(m) + h;
				res.put(m, z);
			}
			y = res.get(0);
			h = ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))
					^ (sum ^ y) + (key.get((m & 3) ^ r) ^ z);
			z = res.get(n - 1) + h;
			// m equals n - 1 here, so this writes the last word.
			res.put(m, z);
		} while (--rounds > 0);
		return ab.array();
	}
}
