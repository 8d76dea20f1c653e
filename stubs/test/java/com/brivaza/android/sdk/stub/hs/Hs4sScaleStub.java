/*
 * Test stand-in for an HS4S scale on classic Bluetooth: frames A0 L 00 seq A6 cmd data sum (the app's start
 * with B0); the device side of the zero-key handshake (F1, FF, FA, FB, FC, FD), a live measurement (39, 32,
 * then the weight, 35, and the result, 36) and the stored records (39, 33, 41, 42).
 */
package com.brivaza.android.sdk.stub.hs;

import static com.brivaza.android.sdk.stub.ble.BleDeviceStub.rev;
import static com.brivaza.android.sdk.stub.ble.BleDeviceStub.xxteaInverse;
import static org.robolectric.Shadows.shadowOf;

import com.brivaza.android.sdk.stub.classic.ClassicDeviceStub;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Hs4sScaleStub extends ClassicDeviceStub {
    /** Records kept on the scale: {epoch ms, weight in tenths of kg}. */
    public final List<long[]> records = new CopyOnWriteArrayList<>();
    /** The weight (tenths of kg) on the scale when a live measurement runs. */
    public volatile int load;
    private final SecureRandom random = new SecureRandom();
    private byte[] r1, r2;
    private int seq, next;

    public Hs4sScaleStub(String mac, String name) {
        super(mac, name);
    }

    /** The scale is switched off: it closes its end of the link. */
    public void switchOff() throws IOException {
        shadowOf(socket).getInputStreamFeeder().close();
    }

    @Override
    protected void onFrame(byte[] f) {
        if (f.length < 7 || f[0] != (byte) 0xB0 || f[4] != (byte) 0xA6) return;
        byte[] data = Arrays.copyOfRange(f, 6, f.length - 1);
        switch (f[5] & 0xff) {
            case 0xF1:
                push(0xFF);
                break;
            case 0xFA: {
                r1 = rev(data);
                byte[] k = new byte[16], zero = new byte[16];
                r2 = new byte[16];
                random.nextBytes(k);
                random.nextBytes(r2);
                byte[] e = new byte[48];
                System.arraycopy(rev(xxteaInverse(k, zero)), 0, e, 0, 16);
                System.arraycopy(rev(xxteaInverse(r1, k)), 0, e, 16, 16);
                System.arraycopy(rev(xxteaInverse(r2, k)), 0, e, 32, 16);
                push(0xFB, e);
                break;
            }
            case 0xFC:
                if (Arrays.equals(rev(data), r2)) push(0xFD);
                break;
            case 0x39:
                push(0x39, (byte) 3);
                break;
            case 0x32:
                push(0x35, (byte) (load >> 8), (byte) load);
                push(0x36, (byte) (load >> 8), (byte) load);
                break;
            case 0x33:
                next = 0;
                push(0x33, (byte) 2);
                break;
            case 0x41:
                push(0x41, (byte) 0, (byte) (records.isEmpty() ? 0 : 1));
                break;
            case 0x42:
                push(0x42, record(records.get(next++), next < records.size()));
                break;
            default:
                break;
        }
    }

    /** 16 bytes: [3] more-flag (0 on the last), [4..5] year, month, day, hour, minute, second, [11..12] weight in tenths. */
    private static byte[] record(long[] r, boolean more) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(r[0]);
        int year = c.get(Calendar.YEAR);
        return new byte[] {0, 0, 0, (byte) (more ? 1 : 0), (byte) (year >> 8), (byte) year, (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
                (byte) c.get(Calendar.SECOND), (byte) (r[1] >> 8), (byte) r[1], 0, 0, 0};
    }

    /** A0 L 00 seq A6 cmd data sum, the sum over 00..data. */
    private void push(int cmd, byte... data) {
        byte[] f = new byte[data.length + 7];
        f[0] = (byte) 0xA0;
        f[1] = (byte) (f.length - 3);
        f[3] = (byte) (seq += 2);
        f[4] = (byte) 0xA6;
        f[5] = (byte) cmd;
        System.arraycopy(data, 0, f, 6, data.length);
        send(withSum(2, f));
    }
}
