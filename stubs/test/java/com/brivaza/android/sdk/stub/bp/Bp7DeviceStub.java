/*
 * Test stand-in for a BP7 blood pressure monitor on classic Bluetooth (RFCOMM): it answers the phone's
 * commands (B0 len 00 seq payload sum) with A0 len 00 seq+1 payload sum, passes the zero-key
 * identification (A1 FA / A1 FC), and on the start command (A1 31) measures: it pushes zeroing, angle,
 * pressure, wave and the result (or, with the cuff loose, error 4), and keeps which pushed frames the phone
 * has not yet acknowledged (B0 03 A0 seq+1 A1 sum).
 */
package com.brivaza.android.sdk.stub.bp;

import com.brivaza.android.sdk.stub.classic.ClassicDeviceStub;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class Bp7DeviceStub extends ClassicDeviceStub {
    public volatile boolean identified;
    public volatile boolean started;
    /** The measurement ends in error 4 (leakage or cuff too loose) instead of a result. */
    public volatile boolean cuffLoose;
    /** Sequence numbers of pushed frames the phone has not acknowledged. */
    public final Set<Integer> unacknowledged = new CopyOnWriteArraySet<>();
    private final BpIdentity identity = new BpIdentity();
    private int pushSeq = 0x40;

    public Bp7DeviceStub(String mac) {
        super(mac, "BP7");
    }

    @Override
    protected void onFrame(byte[] f) {
        if (f.length < 6 || f[0] != (byte) 0xB0) return;
        int seq = f[3] & 0xff;
        if (f[2] == (byte) 0xA0) {
            unacknowledged.remove((seq - 1) & 0xff);
            return;
        }
        byte[] data = Arrays.copyOfRange(f, 6, f.length - 1);
        switch (f[5]) {
            case (byte) 0xFA:
                reply(seq, (byte) 0xFB, identity.answer(data));
                break;
            case (byte) 0xFC:
                identified = identity.check(data);
                reply(seq, identified ? (byte) 0xFD : (byte) 0xFE);
                break;
            case 0x31:
                if (!identified) break;
                started = true;
                reply(seq, (byte) 0x31);
                measure();
                break;
            default:
                break;
        }
    }

    private void measure() {
        push(0x30, 0);                                  // zeroing
        push(0x32);                                     // zero over
        push(0x3A, 10, 20);                             // angle 10 (second byte below 90)
        push(0x3E, 0x05, 0x56);                         // pressure 1366 -> 100 mmHg
        push(0x3C, 0x05, 0x56, 30, 40, 50, 0, 0, 0, 0);  // no heart beat, wave 30 40 50
        push(0x3D, 0x05, 0x56, 60, 70, 80, 0, 0, 0, 0);  // heart beat, wave 60 70 80
        if (cuffLoose) {
            push(0x38, 4);
        } else {
            push(0x36, 40, 80, 72, 0);                  // sys 40 + 80, dia 80, pulse 72
        }
    }

    private void reply(int seq, byte command, byte... data) {
        send(frame(seq + 1, command, data));
    }

    private void push(int command, int... data) {
        byte[] b = new byte[data.length];
        for (int i = 0; i < data.length; i++) b[i] = (byte) data[i];
        pushSeq = (pushSeq + 1) & 0xff;
        unacknowledged.add(pushSeq);
        send(frame(pushSeq, (byte) command, b));
    }

    /** A device frame A0 len 00 seq A1 command data sum (the BP3 speaks the same over USB). */
    static byte[] frame(int seq, byte command, byte[] data) {
        byte[] f = new byte[data.length + 7];
        f[0] = (byte) 0xA0;
        f[1] = (byte) (f.length - 3);
        f[3] = (byte) seq;
        f[4] = (byte) 0xA1;
        f[5] = command;
        System.arraycopy(data, 0, f, 6, data.length);
        return withSum(2, f);
    }
}
