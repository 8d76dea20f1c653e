/*
 * Test stand-in for the device side of the BP family's identification (A1 FA / A1 FC), shared by the BP7
 * and BP3 stand-ins: the device's ID, the answer to the phone's challenge R1 with the key the phone derives
 * from the ID and the all-zero factory key, and the check of the phone's decoded R2.
 */
package com.brivaza.android.sdk.stub.bp;

import static com.brivaza.android.sdk.stub.ble.BleDeviceStub.rev;
import static com.brivaza.android.sdk.stub.ble.BleDeviceStub.xxteaInverse;

import com.brivaza.android.sdk.bp.bluetooth.XxteaCodec;

import java.security.SecureRandom;
import java.util.Arrays;

final class BpIdentity {
    private final SecureRandom random = new SecureRandom();
    private byte[] expected;

    /** The 48 bytes after A1 FB: ID, R1' and R2', for the 16 challenge bytes the phone sent (rev(R1)). */
    byte[] answer(byte[] sent) {
        byte[] id = new byte[16], r2 = new byte[16];
        random.nextBytes(id);
        random.nextBytes(r2);
        byte[] key = XxteaCodec.encrypt(rev(id), new byte[16]);
        byte[] r1 = rev(xxteaInverse(rev(sent), key));
        expected = rev(XxteaCodec.encrypt(rev(r2), key));
        byte[] out = Arrays.copyOf(id, 48);
        System.arraycopy(r1, 0, out, 16, 16);
        System.arraycopy(r2, 0, out, 32, 16);
        return out;
    }

    /** Whether the 16 bytes after A1 FC are the phone's decoding of R2. */
    boolean check(byte[] sent) {
        return expected != null && Arrays.equals(expected, sent);
    }
}
