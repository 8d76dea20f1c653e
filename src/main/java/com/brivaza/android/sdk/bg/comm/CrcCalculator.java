/*
 * Computes a 16-bit checksum over int values treated as bytes. It starts from 0xFFFF and shifts
 * right, XORing in 0x1021 whenever the low bit is set.
 */
package com.brivaza.android.sdk.bg.comm;

public final class CrcCalculator
{
  int crc;
  int[] crcBytes = new int[2];

  int index;

  int bit;

  private int[] data;

  public CrcCalculator(int[] paramArrayOfInt)
  {
    this.data = paramArrayOfInt;
  }

  public final int calculate() {
    this.crc = 65535;
    this.crcBytes[0] = (this.crc & 0xFF);
    this.crcBytes[1] = (this.crc & 0xFF);
    // Empty data returns 65535; for data {0} the first bit step turns 0xFFFF into 0x6FDE.
    for (this.index = 0; this.index < this.data.length; this.index += 1) {
      this.crcBytes[0] ^= this.data[this.index];
      this.crc = (this.crcBytes[0] + (this.crcBytes[1] << 8));
      for (this.bit = 0; this.bit < 8; this.bit += 1) {
        if ((this.crc & 0x1) == 1)
          this.crc = ((this.crc >> 1 ^ 0x1021));
        else {
          this.crc >>= 1;
        }
      }

      this.crcBytes[0] = (this.crc & 0xFF);
      this.crcBytes[1] = ((this.crc & 0xFF00) >> 8);
    }

    return this.crc;
  }
}
