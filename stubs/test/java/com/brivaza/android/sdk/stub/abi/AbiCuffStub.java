/*
 * Test stand-in for one cuff of an ABI device (upper or lower limb), which announces itself as a BP5: the
 * cuff's side of the classic-Bluetooth link. It answers every command with its own code, answers the
 * identification challenge with the zero key, reports battery, status and limb, and on the start command
 * zeroes, then on the go-ahead inflates (pressure, angle, wave) and keeps a result that the result query
 * sends. The SDK challenges an ABI cuff twice in one connect (first socket, then a new one), both times with
 * the zero key: the cuff fails the challenge on odd sockets and passes it on even ones.
 */
package com.brivaza.android.sdk.stub.abi;

import android.bluetooth.BluetoothSocket;

import com.brivaza.android.sdk.abi.bluetooth.BpBluetoothComm;
import com.brivaza.android.sdk.stub.ble.BleDeviceStub;
import com.brivaza.android.sdk.stub.classic.ClassicDeviceStub;
import com.brivaza.android.sdk.stub.classic.RfcommSocketShadow;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class AbiCuffStub extends ClassicDeviceStub {
    /** 0 upper limb, 1 lower limb. */
    public final int limb;
    /** Battery level, 0..100. */
    public volatile int battery = 80;
    /** Status bits: 8 ready, 4 alarm, 2 over pressure, 1 cuff loose. */
    public volatile int status;
    /** A fault the cuff meets while inflating (error code sent instead of the wave), 0 none. */
    public volatile int fault;
    /** Answers the identification challenge with a bare refusal (FE, no keys). */
    public volatile boolean refuses;
    /** The host's command codes, in the order they came (acknowledgements left out). */
    public final List<Integer> commands = new CopyOnWriteArrayList<>();
    private final int systolic, diastolic, pulse;
    private final Random random = new Random();
    private volatile int sockets;
    private int seq;
    private byte[] r;
    private String state = "idle";
    private byte[] result;

    public AbiCuffStub(String mac, int limb, int systolic, int diastolic, int pulse) {
        super(mac, "BP5");
        this.limb = limb;
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.pulse = pulse;
        RfcommSocketShadow.devices.put(mac, this);
    }

    /** Each socket the SDK opens to the cuff (RfcommSocketShadow) is served here. */
    @Override
    public void attach(BluetoothSocket s) {
        sockets++;
        super.attach(s);
    }

    @Override
    protected synchronized void onFrame(byte[] f) {
        if (f.length < 6 || f[2] == (byte) 0xA0) return; // an acknowledgement
        int cmd = f[5] & 0xFF;
        byte[] args = Arrays.copyOfRange(f, 6, f.length - 1);
        commands.add(cmd);
        switch (cmd) {
            case 0xFA: { // challenge c: send E1 = T(X'(S, 0)), E2 = T(X'(c, S)), E3 = T(X'(R, S))
                if (refuses) {
                    reply(f, 0xFE);
                    return;
                }
                byte[] c = t(args), s = new byte[16];
                random.nextBytes(s);
                r = new byte[16];
                random.nextBytes(r);
                byte[] reply = new byte[48];
                System.arraycopy(t(BleDeviceStub.xxteaInverse(s, new byte[16])), 0, reply, 0, 16);
                System.arraycopy(t(BleDeviceStub.xxteaInverse(c, s)), 0, reply, 16, 16);
                System.arraycopy(t(BleDeviceStub.xxteaInverse(r, s)), 0, reply, 32, 16);
                reply(f, 0xFB, reply);
                return;
            }
            case 0xFC:
                boolean pass = sockets % 2 == 0 && Arrays.equals(t(args), r);
                reply(f, pass ? 0xFD : 0xFE);
                return;
            case 0x20:
                // Battery and status are whatever the test last set, not read from hardware.
                reply(f, 0x20, battery);
                return;
            case 0x21:
                reply(f, 0x21, 0, 0, 0, 0, status, 1 | limb << 1);
                return;
            case 0x31: // start: zeroing, then zero over
                reply(f, 0x31);
                state = "zeroed";
                frame(0x30, 0);
                frame(0x30, 1);
                return;
            case 0x50: // go ahead: inflate
                reply(f, 0x50);
                if (!state.equals("zeroed")) return;
                state = "idle";
                frame(0x3E, 0x08, 0x00); // 150 mmHg
                if (fault != 0) {
                    frame(0x38, fault);
                    return;
                }
                // The angle and both waves are fixed frames, the same on every inflation, where a
                // real cuff sends what it measures.
                frame(0x3A, 30, 10);
                frame(0x3C, 0x06, 0x00, 10, 30, 50, 70, 90, 70, 50, 30, 0, 0, 0, 0);
                frame(0x3D, 0x04, 0x00, 30, 50, 70, 50, 30, 20, 10, 5, 0, 0, 0, 1);
                // The result comes from the constructor's readings, not from the pressure or wave
                // sent above.
                result = new byte[] {(byte) (systolic - diastolic), (byte) diastolic, (byte) pulse, 0};
                return;
            case 0x3F: // result query
                reply(f, 0x3F);
                if (result != null) frame(0x36, result[0], result[1], result[2], result[3]);
                return;
            case 0x37: // interrupt
                reply(f, 0x37);
                state = "idle";
                return;
            default:
                reply(f, cmd);
        }
    }

    /** Answers a host command: A0 len ack seq A1 code data cs. */
    private void reply(byte[] command, int code, int... data) {
        send(build(command[3] + 1, code, data));
    }

    private void reply(byte[] command, int code, byte[] data) {
        int[] d = new int[data.length];
        for (int i = 0; i < d.length; i++) d[i] = data[i];
        reply(command, code, d);
    }

    /** A frame the cuff sends of its own; ack byte 0 asks the host for an acknowledgement. */
    private void frame(int code, int... data) {
        send(build(0, code, data));
    }

    private byte[] build(int ack, int code, int... data) {
        byte[] f = new byte[data.length + 7];
        f[0] = (byte) 0xA0;
        f[1] = (byte) (data.length + 4);
        f[2] = (byte) ack;
        f[3] = (byte) (seq += 2);
        f[4] = (byte) 0xA1;
        f[5] = (byte) code;
        for (int i = 0; i < data.length; i++) f[6 + i] = (byte) data[i];
        return withSum(2, f);
    }

    private static byte[] t(byte[] block) {
        return BpBluetoothComm.transposeBlock(block);
    }
}
