/*
 * Builds and answers a two-step byte handshake: createHandshake emits a random challenge, and
 * processHandshake derives a session key from the device's 48-byte reply and returns an encrypted
 * answer. Both outputs are framed as a type code, a fixed marker byte and a 16-byte block. Every
 * block passes through transposeBlock before each CipherUtil.xxteaEncrypt call. createHandshake
 * must run first, since it sets useAltKey, which picks the key processHandshake uses.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import com.brivaza.android.sdk.bg.comm.CipherUtil;

import java.security.SecureRandom;

public class BaseDeviceHandler {
    protected byte[] randomKey = new byte[16];
    protected byte[] r1Received = new byte[16];
    protected byte[] r1Back = new byte[16];
    protected byte[] r2Source = new byte[16];
    protected byte[] r2 = new byte[16];
    protected byte[] r1Encrypted = new byte[16];
    protected byte[] sessionKey = new byte[16];
    private byte[] authKeyA = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private byte[] authKeyB = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private static byte[] defaultKey = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private static byte[] keyTable = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private static byte[] keyAlt = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * Set by createHandshake; selects authKeyB over defaultKey when sessionKey is derived.
     */
    private boolean useAltKey = false;

    protected final byte[] createHandshake(boolean useAlt, byte deviceTypeCode) {
        this.useAltKey = useAlt;
        SecureRandom rnd = new SecureRandom();
        rnd.nextBytes(this.randomKey);
        // Each negative byte becomes its magnitude, e.g. -5 becomes 5; -128 has no positive byte
        // counterpart and stays -128.
        for (int i = 0; i < 16; i++) {
            if (this.randomKey[i] < (byte) 0) {
                this.randomKey[i] = (byte) (0 - this.randomKey[i]);
            }
        }
        byte[] temp = transposeBlock(this.randomKey);
        // The result is 18 bytes: the type code, the marker byte, then the 16 transposed random
        // bytes.
        byte[] value = new byte[(temp.length + 2)];
        value[0] = deviceTypeCode;
        value[1] = (byte) -6;
        for (int i2 = 2; i2 < value.length; i2++) {
            value[i2] = temp[i2 - 2];
        }
        return value;
    }

    protected final byte[] processHandshake(byte[] returnData, byte deviceTypeCode) {
        // Any other length skips the split, so the three blocks keep their previous contents.
        if (returnData.length == 48) {
            for (int i = 0; i < 16; i++) {
                this.r1Encrypted[i] = returnData[i];
                this.r1Received[i] = returnData[i + 16];
                this.r2Source[i] = returnData[i + 32];
            }
        }
        if (this.useAltKey) {
            this.sessionKey = CipherUtil.xxteaEncrypt(transposeBlock(this.r1Encrypted), this.authKeyB);
        } else {
            this.sessionKey = CipherUtil.xxteaEncrypt(transposeBlock(this.r1Encrypted), defaultKey);
        }
        this.r1Back = CipherUtil.xxteaEncrypt(transposeBlock(this.r1Received), this.sessionKey);
        this.r2 = CipherUtil.xxteaEncrypt(transposeBlock(this.r2Source), this.sessionKey);
        // r2 is reordered again before framing, giving an 18-byte reply.
        byte[] _r2 = transposeBlock(this.r2);
        return wrapResponse(_r2, deviceTypeCode);
    }

    private static byte[] wrapResponse(byte[] src, byte deviceTypeCode) {
        byte[] value = new byte[(src.length + 2)];
        value[0] = deviceTypeCode;
        value[1] = (byte) -4;
        for (int i = 2; i < value.length; i++) {
            value[i] = src[i - 2];
        }
        return value;
    }

    /**
     * Reverses the byte order inside each 4-byte group, e.g. input 0..15 gives
     * 3,2,1,0,7,6,5,4,11,...; it reads only the first 16 bytes, so shorter input throws
     * ArrayIndexOutOfBoundsException.
     */
    private static byte[] transposeBlock(byte[] xSrc) {
        byte[] y = new byte[16];
        for (int i = 0; i < 4; i++) {
            y[i] = xSrc[3 - i];
            y[i + 4] = xSrc[7 - i];
            y[i + 8] = xSrc[11 - i];
            y[i + 12] = xSrc[15 - i];
        }
        return y;
    }

    protected static byte deviceTypeCode(String deviceName) {
        byte typeCode = (byte) 0;
        // BP is tested first, so a name containing both BP and HS4 gets the BP code; names
        // matching neither return 0.
        if (deviceName.contains("BP")) {
            typeCode = (byte) -95;
        } else if (deviceName.contains("HS4")) {
            typeCode = (byte) -90;
        }
        return typeCode;
    }
}
