/*
 * Test stand-in for an HS5 scale on classic Bluetooth, the side that takes a user: it answers the app's
 * user query (A9 F1), takes the unframed 66-byte user block (00, index, id[32], nickname[32]) and, on the
 * app's stop (A9 E9), reports the outcome (A9 E0): 2 once a user with an id is kept, 3 (id refused) if not.
 */
package com.brivaza.android.sdk.stub.hs;

import com.brivaza.android.sdk.stub.classic.ClassicDeviceStub;

import java.util.Arrays;

public class Hs5ScaleStub extends ClassicDeviceStub {
    /** The user blocks kept, by index. */
    public final byte[][] users = new byte[20][];
    private byte[] block;

    public Hs5ScaleStub(String mac, String name) {
        super(mac, name);
    }

    @Override
    protected void onBytes(byte[] data) {
        if (data[0] == (byte) 0xB0) {
            super.onBytes(data);
        } else if (data.length == 66) {
            block = data;
        }
    }

    /** B0 L 00 seq data sum; the ack (B0 03 A0 ...) needs nothing. */
    @Override
    protected void onFrame(byte[] f) {
        if (f.length < 7 || f[2] != 0 || f[4] != (byte) 0xA9) return;
        if (f[5] == (byte) 0xF1) {
            send(withSum(2, new byte[] {(byte) 0xA0, 4, 0, (byte) (f[3] + 1), (byte) 0xA9, (byte) 0xF0, 0}));
        } else if (f[5] == (byte) 0xE9) {
            boolean kept = block != null && !Arrays.equals(Arrays.copyOfRange(block, 2, 34), new byte[32]);
            if (kept) users[block[1]] = block;
            block = null;
            send(withSum(2, new byte[] {(byte) 0xA0, 5, (byte) 0xA0, (byte) (f[3] + 1), (byte) 0xA9, (byte) 0xE0,
                    (byte) (kept ? 2 : 3), 0}));
        }
    }
}
