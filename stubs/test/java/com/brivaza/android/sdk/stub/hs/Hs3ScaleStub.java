/*
 * Test stand-in for an HS3 scale on classic Bluetooth: it answers the app's time sync (0x20), probe (0x23),
 * records-since (0x25) and send-records (0x27) with the scale's reply frame, ignores the app's acknowledgements,
 * and pushes the scale's own frames: the hello that asks for a time sync (0x32), a live weight (0x28), an error
 * (0x22), the record count (0x26) and the stored records (0x21, one per frame).
 */
package com.brivaza.android.sdk.stub.hs;

import com.brivaza.android.sdk.stub.classic.ClassicDeviceStub;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Hs3ScaleStub extends ClassicDeviceStub {
    /** Records kept on the scale: {epoch ms, weight in tenths of kg}. */
    public final List<long[]> records = new CopyOnWriteArrayList<>();
    /** A scale whose first record frame goes out twice (its acknowledgement lost). */
    public boolean repeatFirstRecord;
    private int seq;

    public Hs3ScaleStub(String mac, String name) {
        super(mac, name);
    }

    /** The scale wakes up and asks for the time. */
    public void hello() {
        push(0x32);
    }

    /** A weight settles on the scale. */
    public void weigh(int tenths) {
        push(0x28, record(System.currentTimeMillis(), tenths));
    }

    /** The scale reports an error code. */
    public void error(int code) {
        push(0x22, code);
    }

    @Override
    protected void onFrame(byte[] f) {
        if (f.length < 6 || f[0] != (byte) 0xB0 || f[2] != (byte) 0xA6) return;
        int cmd = f[3] & 0xff;
        if (cmd == 0xff) return;
        send(withSum(2, new byte[] {(byte) 0xA0, 3, (byte) 0xA6, (byte) 0xFF, (byte) (f[4] + 1), 0}));
        if (cmd == 0x25) {
            push(0x26, records.size());
        } else if (cmd == 0x27) {
            for (int i = 0; i < records.size(); i++) {
                int[] r = record(records.get(i)[0], (int) records.get(i)[1]);
                push(0x21, r);
                if (i == 0 && repeatFirstRecord) push(0x21, r);
            }
        }
    }

    /** A0 L A6 cmd seq payload sum, the sum over A6..payload. */
    private void push(int cmd, int... payload) {
        byte[] f = new byte[payload.length + 6];
        f[0] = (byte) 0xA0;
        f[1] = (byte) (payload.length + 3);
        f[2] = (byte) 0xA6;
        f[3] = (byte) cmd;
        f[4] = (byte) (seq += 2);
        for (int i = 0; i < payload.length; i++) f[5 + i] = (byte) payload[i];
        send(withSum(2, f));
    }

    /** 7 bytes: date and 12-hour time packed in 4, then the weight in BCD (hundreds tens, units tenths), 1 spare. */
    private static int[] record(long time, int tenths) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int year = c.get(Calendar.YEAR) - 2000, month = c.get(Calendar.MONTH) + 1, day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY), minute = c.get(Calendar.MINUTE), second = c.get(Calendar.SECOND);
        int pm = hour >= 12 ? 1 : 0;
        if (hour > 12) hour -= 12;
        int kg = tenths / 10;
        return new int[] {year << 2 | month >> 2, (month & 3) << 6 | day << 1 | pm, hour << 4 | minute >> 2,
                (minute & 3) << 6 | second, (kg / 100) << 4 | (kg / 10 % 10), (kg % 10) << 4 | tenths % 10, 0};
    }
}
