/*
 * Decodes the text two characters at a time with Character.digit, accepting upper- and lowercase
 * hex, into a new array half the text's length.
 */
package com.brivaza.android.sdk.bg.comm;

/**
 * Turns the strip bottle's QR text (hex, two characters per byte) into bytes. The callers take
 * only a 30-byte result, that is 60 hex characters.
 */
public final class QrDecoder
{
  /** Returns null for null, an odd length or a character that is not hex. */
  public static byte[] decode(String hex)
  {
    if (hex == null || hex.length() % 2 != 0)
      return null;
    // An empty string gives an empty array, not null.
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      int hi = Character.digit(hex.charAt(i * 2), 16);
      int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
      if (hi < 0 || lo < 0)
        return null;
      // For "3f", hi is 3 and lo is 15, giving 0x3F; values above 0x7F become negative bytes.
      bytes[i] = (byte) (hi << 4 | lo);
    }
    return bytes;
  }
}
