/*
 * Byte and hex helpers: uppercase hex for byte arrays or slices, eight-digit hex for an int,
 * per-block byte reversal of 16 bytes, and fixed-length compare and copy.
 */
package com.brivaza.android.sdk.hs.wifi;

/**
 * Hex字符串处理类
 * 
 */
public final class HexUtils {
	
	/**
	 * 将字节型数据转为Hex字符串
	 * @param b 待转换数组
	 * @param size 待转换数组位数
	 * @return Hex字符串
	 */
	 public static String bytesToHex(byte[] b, int size) {
	    String retVal = "";
	        for (int i = 0; i < size; ++i) {
	            // Masking with 0xFF maps negative bytes into 0..255, so (byte)0xF3 gives "f3".
	            // One-digit results get a leading zero, so 10 becomes "0A".
	            String str = Integer.toHexString(b[i] & 0xFF);
	            if (str.length() == 1) str = "0" + str;
	            retVal += str.toUpperCase();
	        }
	        return retVal;
	    }

	  
	 public static String bytesToHexRange(byte[] b, int begin, int size) {
		    int len = size;
		    byte[] target = new byte[len];
		    for (int i = begin; i < begin + size; ++i) {
		    	target[i - begin] = b[i];
		    }

		    return HexUtils.bytesToHex(target, target.length);
		  }
	 
	 public static byte[] reverseBlocks(byte[] pwd) {
		 byte[] retVal = new byte[16];
		    // The block order stays and the bytes inside each block reverse, so input 0..15 gives
		    // 3,2,1,0,7,6,5,4 and so on. pwd needs at least 16 bytes.
		    for (int i = 0; i < 4; ++i) {
		      retVal[i ] = pwd[3 - i];
		      retVal[i  + 4] = pwd[7 - i];
		      retVal[i  + 8] = pwd[11 - i];
		      retVal[i  + 12] = pwd[15 - i];
		    }

		    return retVal;
		  }
	  
	 public static boolean equals16(byte[] a, byte[] b, int size) {
		    for (int i = 0; i < 16; ++i) {
		      if (a[i ] != b[i ]) return false;
		    }

		    return true;
		  }
	 
	 public static int copyMac(byte[] a, int begin, int size, byte[] b, int bIndex) {
		    int len = 6;
		    for (int i = 0; i < len; ++i) {
		    	b[i + 2] = a[i];
		    }

		    return 2 + len;
		  }
	 
	final static char[] HEX_DIGITS = new char[] {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};
	 
	public static final String intToHex(int value) {
		char[] buf = {'0', '0', '0', '0', '0', '0', '0', '0'};
        int charPos = 8;
        
        do {
            // Digits fill from the right over preset zeros, so 255 gives "000000FF". The unsigned
            // shift ends negative values after eight digits, so -1 gives "FFFFFFFF".
            buf[--charPos] = HEX_DIGITS[value & 15];
            value >>>= 4;
        } while (value != 0);
        
        String res = "";
        
        for (int i = 0; i < buf.length; i++) {
        	res += buf[i];
        }
        
        return res;
	}
}
