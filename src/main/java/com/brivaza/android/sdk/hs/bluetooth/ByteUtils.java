/*
 * Static helpers for the scale protocols: joining byte arrays, printing bytes as uppercase hex,
 * and converting between big-endian bytes and numbers.
 */
package com.brivaza.android.sdk.hs.bluetooth;

/**
 * 字节数组和浮点数，字节数组和16进制字符串互相转换工具类
 *
 */
public final class ByteUtils {

    /**
     * 将两个byte数组合并，第一个为null时直接返回第二个
     */
    public static byte[] concat(byte[] pc1, byte[] pc2) {
        // A null first array returns the second array itself, not a copy; a null second array with
        // a non-null first throws NullPointerException.
        if (pc1 == null) { return pc2; }
        int dwCopyLength = pc1.length + pc2.length;
        byte[] arrResList = new byte[dwCopyLength];
        for (int i = 0; i < pc1.length; i++) {
            arrResList[i] = pc1[i];
        }
        for (int i = 0; i < pc2.length; i++) {
            arrResList[pc1.length + i] = pc2[i];
        }

        return arrResList;
    }

    /**
     * 字节数组转16进制字符串
     *
     */
    public static String toHexString(byte[] b) {
        String ret = "";
        for(int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if(hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }

    /**
     * 字节数组按大端转为整数后除以10
     *
     */
    public static float bytesToFloat(byte[] buff) {
        int start = 0;
        double m_Bit = 10.0;
        int value = 0;
        // Bytes are read big-endian and the total is divided by 10, so {0x02, 0x58} gives 600 and
        // then 60.0; with four bytes and the top bit set, the int total is negative.
        for (int i = start; i < buff.length; i++) {
            int shift = (buff.length - 1 - i) * 8;
            int input = (buff[i] & 0x0000000FF) << shift;
            value += input;
        }
        return (float) (value / m_Bit);
    }

    /**
     * 整型转两个字节
     *
     */
    public static byte[] shortToBytes(int data){
        byte[] datasend = new byte[2];
        for(int i = 0; i < 2; i++){
            // The shift is 8 for i = 0 and 0 for i = 1, so the low 16 bits are written high byte
            // first: 0x1234 gives {0x12, 0x34}.
            datasend[i] = (byte) (data >> (8 - (((i+1)*8)-8)));
        }
        return datasend;
    }


    /**
     * 字节数组前byteLength个字节转16进制字符串
     *
     */
    public static String toHexStringUpTo(byte[] b, int byteLength) {
        String ret = "";
        for(int i = 0; i < byteLength; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if(hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }

}
