/*
 * Converts between bytes and the symbol streams carried as tones. Outgoing bytes become symbols in
 * toNibbles (17 start, two 4-bit symbols per byte, 16 for a repeat, 18 end) and tone values in
 * toFrequencies. Incoming quantised pitches become symbols in toCodes and bytes in toBytes, which
 * reads the symbol count from PitchDecoder.count. The tones sent and the pitches decoded come from
 * separate tables.
 */
package com.brivaza.android.sdk.bg.audio;

public final class SignalCodec {

    /**
     * A nibble equal to the symbol just before it becomes 16, and a 16 is never replaced, so
     * neighbouring symbols always differ. PitchDecoder relies on this because it stores only
     * changes of pitch. Example: {0x55, 0x51} gives 17, 5, 16, 5, 1, 18.
     */
    public static int[] toNibbles(byte[] bytes) {
        int[] nibbles = new int[2 * bytes.length + 2];

        int downPrevious = -1;
        nibbles[0] = 17;
        for (int i = 0; i < bytes.length; i++) {
            nibbles[2 * i + 1] = (bytes[i] & 0xF0) >>> 4;
            if ((downPrevious != 16) &&(downPrevious == nibbles[(2 * i + 1)])) {
                nibbles[(2 * i + 1)] = 16;
            }
            downPrevious = nibbles[(2 * i + 1)];

            nibbles[(2 * i + 2)] = bytes[i] & 0xF;
            if ((downPrevious != 16) &&(downPrevious == nibbles[(2 * i + 2)])) {
                nibbles[(2 * i + 2)] = 16;
            }
            downPrevious = nibbles[(2 * i + 2)];
        }
        nibbles[(2 * bytes.length + 1)] = 18;
        return nibbles;
    }

    /**
     * Symbols 0 to 19 map to fixed tone values, and anything else stays 0. The repeat symbol 16
     * plays 3165, start 17 plays 3015 and end 18 plays 2875.
     */
    public static int[] toFrequencies(int[] nibbles) {
        int[] pitches = new int[nibbles.length];

        for (int i = 0; i < nibbles.length; i++) {
            if (nibbles[i] == 0)
                pitches[i] = 16600;
            if (nibbles[i] == 1)
                pitches[i] = 13100;
            if (nibbles[i] == 2)
                pitches[i] = 10900;
            if (nibbles[i] == 3)
                pitches[i] = 9250;
            if (nibbles[i] == 4)
                pitches[i] = 8050;
            if (nibbles[i] == 5)
                pitches[i] = 7150;
            if (nibbles[i] == 6)
                pitches[i] = 6400;
            if (nibbles[i] == 7)
                pitches[i] = 5810;
            if (nibbles[i] == 8)
                pitches[i] = 5310;
            if (nibbles[i] == 9)
                pitches[i] = 4900;
            if (nibbles[i] == 10)
                pitches[i] = 4550;
            if (nibbles[i] == 11)
                pitches[i] = 4240;
            if (nibbles[i] == 12)
                pitches[i] = 3970;
            if (nibbles[i] == 13)
                pitches[i] = 3730;
            if (nibbles[i] == 14)
                pitches[i] = 3520;
            if (nibbles[i] == 15)
                pitches[i] = 3330;
            if (nibbles[i] == 16)
                pitches[i] = 3165;
            if (nibbles[i] == 17)
                pitches[i] = 3015;
            if (nibbles[i] == 18)
                pitches[i] = 2875;
            if (nibbles[i] == 19)
                pitches[i] = 1000;
        }
        return pitches;
    }

    /**
     * Each reference pitch maps back to its symbol: 906 to start 17, 601 to end 18 and 1202 to
     * repeat 16. Any other value, including unfilled slots, becomes 0.
     */
    public static int[] toCodes(int[] pitches) {
        int[] nibbles = new int[pitches.length];

        for (int i = 0; i < pitches.length; i++) {
            if (pitches[i] == 8929)
                nibbles[i] = 0;
            if (pitches[i] == 7813)
                nibbles[i] = 1;
            if (pitches[i] == 6944)
                nibbles[i] = 2;
            if (pitches[i] == 6250)
                nibbles[i] = 3;
            if (pitches[i] == 5682)
                nibbles[i] = 4;
            if (pitches[i] == 5208)
                nibbles[i] = 5;
            if (pitches[i] == 4808)
                nibbles[i] = 6;
            if (pitches[i] == 4464)
                nibbles[i] = 7;
            if (pitches[i] == 4167)
                nibbles[i] = 8;
            if (pitches[i] == 3676)
                nibbles[i] = 9;
            if (pitches[i] == 3289)
                nibbles[i] = 10;
            if (pitches[i] == 2841)
                nibbles[i] = 11;
            if (pitches[i] == 2500)
                nibbles[i] = 12;
            if (pitches[i] == 2155)
                nibbles[i] = 13;
            if (pitches[i] == 1838)
                nibbles[i] = 14;
            if (pitches[i] == 1524)
                nibbles[i] = 15;
            if (pitches[i] == 1202)
                nibbles[i] = 16;
            if (pitches[i] == 906)
                nibbles[i] = 17;
            if (pitches[i] == 601)
                nibbles[i] = 18;
        }
        return nibbles;
    }

    /**
     * Only the first PitchDecoder.count + 1 symbols, from the start marker through the end marker,
     * are used, and each 16 takes the last real symbol. With an even length, pairs after the start
     * form bytes, so 17, 5, 16, 18 gives 0x55. With an odd length, the final byte keeps only its
     * high nibble, so 17, 6, 1, 3, 18 gives {0x61, 0x30}.
     */
    public static byte[] toBytes(int[] nibbles) {
    	int[] temp = new int[PitchDecoder.count+1];
    	
        for (int i = 0; i < temp.length; i++) {
            temp[i] =nibbles[i];
        }

        if (temp.length % 2 == 0) {
            int upPrevious = -1;

            byte[] bytes = new byte[(temp.length - 2) / 2];
            for (int i = 1; i < temp.length - 1; i += 2) {
                int upNibble = 0;
                if (temp[i] != 16) {
                    upNibble = temp[i];
                    upPrevious = temp[i];
                } else {
                    upNibble = upPrevious;
                }
                int downNibble = 0;
                if (temp[(i + 1)] != 16) {
                    downNibble = temp[(i + 1)];
                    upPrevious = temp[(i + 1)];
                } else {
                    downNibble = upPrevious;
                    
                }
                bytes[(i - 1) / 2] = (byte) (upNibble * 16 + downNibble);
            }
            return bytes;
        }
        int upPrevious = -1;
        byte[] bytes = new byte[(temp.length - 2) / 2 + 1];
        for (int i = 1; i < temp.length - 1; i += 2) {
            int upNibble = 0;
            if (temp[i] != 16) {
                upNibble = temp[i];

                upPrevious = temp[i];
            } else {
                upNibble = upPrevious;
            }
            int downNibble = 0;
            if (i != temp.length - 2) {
                if (temp[(i + 1)] != 16) {
                    downNibble = temp[(i + 1)];

                    upPrevious = temp[(i + 1)];
                } else {
                    downNibble = upPrevious;
                }
            }
            bytes[(i - 1) / 2] = (byte) (upNibble * 16 + downNibble);
        }
        return bytes;
    }

}
