/*
 * Test stand-in for a BG5 glucose meter on classic Bluetooth: the meter's end of the RFCOMM link (its
 * commands, replies, events and the zero-key identification), its EE answer on the separate socket that the
 * SDK opens for it, and the data it keeps (strip bottle id, strip code, offline results).
 */
package com.brivaza.android.sdk.stub.bg;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import com.brivaza.android.sdk.bg.comm.CipherUtil;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.stub.ble.BleDeviceStub;
import com.brivaza.android.sdk.stub.classic.ClassicDeviceStub;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.util.ReflectionHelpers;

public class Bg5DeviceStub extends ClassicDeviceStub {
    public static final byte[] ID = "BG5-STAND-IN-001".getBytes(StandardCharsets.US_ASCII);
    public static final String EE = "020000";
    /** Every frame the SDK sent, as written. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();
    /** Offline results, 8 bytes each: yy-2000 MM dd HH mm vHi vLo 0. */
    public final List<byte[]> records = new CopyOnWriteArrayList<>();
    public volatile int bottleId;
    /** The strip code last sent (the 126-byte packet). */
    public volatile byte[] code = new byte[126];
    private final byte[] key = CipherUtil.xxteaEncrypt(BleDeviceStub.rev(ID), new byte[16]);
    private final byte[] c = "challenge-c-0001".getBytes(StandardCharsets.US_ASCII);
    private int seq;
    private volatile boolean receiverRan;

    public Bg5DeviceStub(String mac) {
        super(mac, "BG5 " + mac.substring(12));
    }

    @Override
    public void attach(BluetoothSocket s) {
        ReflectionHelpers.setField(s, "mDevice", device); // the shared shadow socket has no remote device
        super.attach(s);
    }

    /** Comes in range; if the SDK asks for the EE first, answers it on the socket opened for that. */
    @Override
    public void found() {
        receiverRan = false;
        Thread ee = new Thread(this::answerEe, "BG5 EE " + mac);
        ee.start();
        super.found();
        receiverRan = true; // the receiver has run: an EE socket, if any, is open by now
    }

    /** The meter reports an event (33 strip in, 34 blood, 35 strip out, 36 result, 2C error, 3A status). */
    public void event(int ev, int d6, int d7, int d8) {
        send(withSum(2, (byte) 0xA0, (byte) 7, (byte) 0xA0, (byte) (seq += 2), (byte) 0xA2, (byte) ev, (byte) d6, (byte) d7,
                (byte) d8, (byte) 0));
    }

    @Override
    protected void onFrame(byte[] f) {
        received.add(f);
        if (f.length < 7) return; // an ACK
        byte[] cmd = Arrays.copyOfRange(f, 4, f.length - 1);
        switch (cmd[1] & 0xff) {
            case 0xFA: // identification: answer the random with b = rev(dec(R, key)), send ID and c
                byte[] b = BleDeviceStub.rev(BleDeviceStub.xxteaInverse(BleDeviceStub.rev(Arrays.copyOfRange(cmd, 2, 18)), key));
                reply(f, concat(new byte[] {(byte) 0xA2, (byte) 0xFB}, ID, b, c));
                break;
            case 0xFC: // the app's answer to c
                byte[] got = BleDeviceStub.xxteaInverse(BleDeviceStub.rev(Arrays.copyOfRange(cmd, 2, 18)), key);
                reply(f, (byte) 0xA2, (byte) (Arrays.equals(got, BleDeviceStub.rev(c)) ? 0xFD : 0xFE));
                break;
            case 0x2D: // bottle id
                bottleId = (cmd[2] & 0xff) << 24 | (cmd[3] & 0xff) << 16 | (cmd[4] & 0xff) << 8 | cmd[5] & 0xff;
                reply(f, cmd[0], cmd[1]);
                break;
            case 0x2E:
                reply(f, cmd[0], cmd[1], (byte) (bottleId >> 24), (byte) (bottleId >> 16), (byte) (bottleId >> 8), (byte) bottleId);
                break;
            case 0x2F:
                bottleId = 0;
                reply(f, cmd[0], cmd[1]);
                break;
            case 0x25: // strip code
                code = Arrays.copyOfRange(cmd, 2, cmd.length);
                reply(f, cmd[0], cmd[1]);
                break;
            case 0x46:
                reply(f, concat(new byte[] {cmd[0], cmd[1]}, Arrays.copyOf(code, 124)));
                break;
            case 0x40:
                byte[] history = {cmd[0], cmd[1], (byte) records.size()};
                for (byte[] r : records) history = concat(history, r);
                reply(f, history);
                break;
            case 0x43:
                records.clear();
                reply(f, cmd[0], cmd[1]);
                break;
            // Time, modes and link hold change nothing here; the stub only echoes the command.
            default: // 21 time, 23 sample mode, 31 mode, 45 link hold
                reply(f, cmd[0], cmd[1]);
        }
    }

    private void reply(byte[] request, byte... payload) {
        byte[] r = concat(new byte[] {(byte) 0xA0, (byte) (payload.length + 2), 0, (byte) (request[3] + 1)}, payload, new byte[1]);
        send(withSum(2, r));
    }

    static byte[] concat(byte[]... parts) {
        byte[] out = new byte[0];
        for (byte[] p : parts) {
            int n = out.length;
            out = Arrays.copyOf(out, n + p.length);
            System.arraycopy(p, 0, out, n, p.length);
        }
        return out;
    }

    /** The SDK's raw EE request on its own socket: answer "AT…" with the EE at 13..18, then close that link. */
    private void answerEe() {
        try {
            BluetoothSocket s = null;
            while (s == null || s == socket) {
                boolean over = receiverRan;
                Thread.sleep(5);
                Object manager = ReflectionHelpers.getField(DeviceManager.getInstance(), "bgCommManager");
                s = ReflectionHelpers.getField(manager, "socket");
                if (over && (s == null || s == socket)) return; // not asked
            }
            byte[] request = new byte[22];
            for (int n = 0; n < 22; ) n += shadowOf(s).getOutputStreamSink().read(request, n, 22 - n);
            if (!new String(request, StandardCharsets.US_ASCII).contains("ISSC_R_EEP")) return;
            shadowOf(s).getInputStreamFeeder().write(("AT+R_EEP:018a" + EE + "\r\n").getBytes(StandardCharsets.US_ASCII));
            shadowOf(s).getInputStreamFeeder().close();
        } catch (Exception e) {
            // not asked
        }
    }
}
