/*
 * Runs XXTEA encryption over a copy of data with a 16-byte key and returns that copy, leaving the
 * input array unchanged. Data and key are both read as big-endian 32-bit words.
 */
package com.brivaza.android.sdk.ble.manager;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public final class XxteaCipher {
   public static byte[] xxteaTransform(byte[] data, byte[] key) {
      ByteBuffer dataBuffer = ByteBuffer.wrap(data);
      ByteBuffer keyBuffer = ByteBuffer.wrap(key);
      byte[] copy = new byte[dataBuffer.limit() - dataBuffer.position()];
      dataBuffer.get(copy);
      ByteBuffer resultBuffer = ByteBuffer.wrap(copy);
      IntBuffer words = resultBuffer.asIntBuffer();
      IntBuffer keyWords = keyBuffer.asIntBuffer();
      // The key must hold exactly four whole words, so 16 to 19 bytes pass and any other length
      // throws.
      if(keyWords.limit() != 4) {
         throw new IllegalArgumentException("XXTEA needs a 128-bits key");
      } else {
         // Data shorter than two words, under 8 bytes, comes back unchanged; bytes past the last
         // whole word are never changed.
         if(words.limit() >= 2) {
            int count = words.limit();
            // The round count falls as the data grows, so four words give 6 + 13 = 19 rounds.
            int rounds = 6 + 52 / words.limit();
            int sum = 0;
            int z = words.get(count - 1);

            do {
               sum -= 1640531527;
               int e = sum >>> 2 & 3;

               int p;
               for(p = 0; p < count - 1; ++p) {
                  int y = words.get(p + 1);
                  z = words.get(p) + ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)
                          ^ (sum ^ y) + (keyWords.get(p & 3 ^ e) ^ z));
                  words.put(p, z);
               }

               int y = words.get(0);
               // After the loop, p equals count - 1, so the last word is mixed with the first word
               // as its neighbour.
               z = words.get(count - 1) + ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)
                       ^ (sum ^ y) + (keyWords.get(p & 3 ^ e) ^ z));
               words.put(p, z);
            } while(--rounds > 0);
         }

         return resultBuffer.array();
      }
   }
}
