/*
 * Test stand-in for a BG1 glucose meter on the audio jack: it hears the tones the SDK plays (Robolectric's
 * AudioTrack shadow), answers with its own tones on the microphone (the AudioRecord shadow), and speaks the
 * meter's side of both frame protocols: the new one (its id and flags, the zero-key identification, the strip
 * bottle id and code, the acks it hears, its events) and the old one (wake, id, the app check, IDPS, the
 * zero-key identification, the strip code, its events).
 */
package com.brivaza.android.sdk.stub.bg;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.brivaza.android.sdk.bg.comm.CipherUtil;
import com.brivaza.android.sdk.stub.ble.BleDeviceStub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

public class Bg1DeviceStub implements ShadowAudioTrack.OnAudioDataWrittenListener, ShadowAudioRecord.AudioRecordSource {
    /** The tones the SDK plays for codes 0..19 (16 = repeat, 17 = start, 18 = end, 19 = reset). */
    static final int[] HEAR = {16600, 13100, 10900, 9250, 8050, 7150, 6400, 5810, 5310, 4900, 4550, 4240, 3970, 3730,
            3520, 3330, 3165, 3015, 2875, 1000};
    /** The meter's tones for codes 0..18. */
    static final int[] SAY = {8929, 7813, 6944, 6250, 5682, 5208, 4808, 4464, 4167, 3676, 3289, 2841, 2500, 2155, 1838,
            1524, 1202, 906, 601};
    static final int RATE = 44100, TONE = 256;
    /** The meter's number (5 bytes, more than an int holds) and its identification id. */
    public static final byte[] NUMBER = {0x12, (byte) 0x9A, 0x56, 0x78, 0x34};
    public static final byte[] ID = {0x42, 0x47, 0x31, 0x2D, 0x30, 0x30, 0x30, 0x31};
    /** The old protocol's device id, IDPS parts and identification id. */
    public static final String OLD_ID = "BG1-OLD-001", IDPS = "IDPS-PART-ONE-1" + "PART-TWO2" + "PART-THREE-OF-THE-IDS";
    static final byte[] OLD_KEY_ID = "BG1-OLD-KEY-0001".getBytes(StandardCharsets.US_ASCII);
    /** Every frame the SDK played, decoded. */
    public final List<byte[]> heard = new CopyOnWriteArrayList<>();
    /** The strip code packets received since the last bottle id. */
    public final List<byte[]> code = new CopyOnWriteArrayList<>();
    public volatile int bottleId;
    private final Queue<byte[]> mic = new ConcurrentLinkedQueue<>();
    private final byte[] key = Arrays.copyOf(CipherUtil.xxteaEncrypt(swap(ID), new byte[16]), 16);
    private final byte[] r2 = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x08, 0x19, 0x2A, 0x3B, 0x4C, 0x5D, 0x6E, 0x7F, 0x10};
    private final byte[] oldKey = CipherUtil.xxteaEncrypt(swap(OLD_KEY_ID), new byte[16]);
    /** Apps (last 8 characters of their id) that passed the old identification: they send the short code. */
    private final List<String> apps = new CopyOnWriteArrayList<>();
    private String app;
    private byte[] r1;
    private byte[] last;
    private int seq = 1;

    /** Plugged in: from now on the meter hears the phone's speaker and feeds its microphone. */
    public Bg1DeviceStub() {
        ShadowAudioTrack.addAudioDataListener(this);
        ShadowAudioRecord.setSource(this);
    }

    public void unplug() {
        ShadowAudioTrack.removeAudioDataListener(this);
        ShadowAudioRecord.clearSource();
    }

    /** An event: 33 strip in, 34 blood, 36 result (value), 52 strip out, 3B power off, 59 status. */
    public void event(int ev, int value) {
        // The value is whatever the test passes, sent as its low 16 bits; a real meter reports
        // what it measured.
        say(last = frame(0xA0, seq += 2, ev, value >> 8, value, 0));
    }

    public void error(int err) {
        say(frame(0xA0, seq += 2, 0x2C, err));
    }

    /** An old-protocol event: A0 07 .. .. A2 ev d6 d7 .. .. */
    public void oldEvent(int ev, int d6, int d7) {
        say(new byte[] {(byte) 0xA0, 7, 0, 0, (byte) 0xA2, (byte) ev, (byte) d6, (byte) d7, 0, 0});
    }

    public void ready() {
        say(new byte[] {(byte) 0xA2, 0x01, (byte) 0xA3});
    }

    /** Plays the last event again, as when its ack was not heard. */
    public void repeat() {
        say(last);
    }

    @Override
    public void onAudioDataWritten(AudioTrack track, byte[] pcm, AudioFormat format) {
        List<Integer> codes = new ArrayList<>();
        // Tones are read only in 256-sample slots counted from the start of each write, so the
        // stub hears the SDK only when its tones line up with those slots, which a real meter
        // listening continuously does not need.
        for (int off = 0; off + 2 * TONE <= pcm.length; off += 2 * TONE) codes.add(tone(pcm, off));
        if (codes.equals(List.of(0, 0, 0, 0, 0, 0, 0, 0))) { // the old protocol's wake tone
            oldReply(0, 0x01);
            return;
        }
        if (codes.size() < 4 || codes.get(0) != 17 || codes.get(codes.size() - 1) != 18) return;
        byte[] f = new byte[(codes.size() - 2) / 2];
        for (int i = 0, prev = -1; i < 2 * f.length; i++) {
            int c = codes.get(i + 1) == 16 ? prev : codes.get(i + 1);
            f[i / 2] |= (byte) (i % 2 == 0 ? c << 4 : c);
            prev = c;
        }
        heard.add(f);
        if (f[0] == (byte) 0xB0) onOldFrame(f);
        else onFrame(f);
    }

    /** B0, n, cmd, seq, A2 op p..., cs; the reply's byte 2 tells the app which request it answers. */
    private void onOldFrame(byte[] f) {
        int cmd = f[2] & 0xff;
        byte[] p = Arrays.copyOfRange(f, 4, f.length - 1);
        switch (p[1] & 0xff) {
            case 0x4F:
                oldReply(cmd, Bg5DeviceStub.concat(new byte[] {0x20}, OLD_ID.getBytes(StandardCharsets.US_ASCII), new byte[] {1, 2, 3, 4}));
                break;
            case 0x2D: // the app's id: a known app sends the short code, a new one goes through the identification
                app = new String(p, 2, 8, StandardCharsets.US_ASCII);
                code.clear();
                oldReply(cmd, apps.contains(app) ? 0x2E : 0x2D);
                break;
            case 0x3F: // IDPS in three parts, by the request's command A0, A1, A2
                int[] from = {0, 15, 24, 45};
                int part = cmd - 0xA0;
                oldReply(0x32 - part, Bg5DeviceStub.concat(new byte[] {0x3F}, IDPS.substring(from[part], from[part + 1]).getBytes(StandardCharsets.US_ASCII)));
                break;
            case 0xFA: // R1' = swap(dec(swap(R1), K))
                r1 = swap(BleDeviceStub.xxteaInverse(swap(Arrays.copyOfRange(p, 2, 18)), oldKey));
                oldReply(0x22, Bg5DeviceStub.concat(new byte[] {(byte) 0xFB}, OLD_KEY_ID));
                break;
            case 0xFB:
                oldReply(cmd == 0xA2 ? 0x21 : 0x20, Bg5DeviceStub.concat(new byte[] {(byte) 0xFB}, cmd == 0xA2 ? r1 : r2));
                break;
            case 0xFC:
                boolean pass = Arrays.equals(BleDeviceStub.xxteaInverse(swap(Arrays.copyOfRange(p, 2, 18)), oldKey), swap(r2));
                if (pass) apps.add(app);
                oldReply(cmd, pass ? 0xFD : 0xFE);
                break;
            case 0x50: // short code
            case 0x25: // long code
                code.add(p);
                oldReply(p[1] == 0x25 ? cmd + 0x50 : cmd, p[1]);
                break;
            default:
        }
    }

    /** A0, n, b2, b3, A2, payload..., cs = b2 + b3 + A2 + payload. */
    private void oldReply(int b2, int... payload) {
        byte[] p = new byte[payload.length];
        for (int i = 0; i < p.length; i++) p[i] = (byte) payload[i];
        oldReply(b2, p);
    }

    private void oldReply(int b2, byte[] payload) {
        byte[] f = Bg5DeviceStub.concat(new byte[] {(byte) 0xA0, (byte) (payload.length + 3), (byte) b2, 1, (byte) 0xA2}, payload, new byte[1]);
        for (int i = 2; i < f.length - 1; i++) f[f.length - 1] += f[i];
        say(f);
    }

    private void onFrame(byte[] f) {
        byte[] p = Arrays.copyOfRange(f, 3, f.length);
        int cmd = f[1] & 0xff;
        if (cmd == 0 && p.length == 1) return; // an ack
        if (cmd >= 0x60 && cmd <= 0x66 || cmd >= 0x20 && cmd <= 0x22) { // a packet of the strip code
            code.add(p);
            reply(f, cmd >= 0x60 ? 0x25 : 0x50);
            return;
        }
        switch (p[0] & 0xff) {
            case 0xD0: // the phone's id: number, firmware and hardware versions, flags (bit 2 = new protocol)
                reply(f, 0xD0, NUMBER[0], NUMBER[1], NUMBER[2], NUMBER[3], NUMBER[4], 0x04, 0x48, 0x5A, 0x04);
                break;
            case 0xFA: // R1' = swap(dec(swap(R1), K))
                r1 = swap(BleDeviceStub.xxteaInverse(swap(Arrays.copyOfRange(p, 1, 9)), key));
                reply(f, 0xFB, ID[0], ID[1], ID[2], ID[3], ID[4], ID[5], ID[6], ID[7], r1[0], r1[1], r1[2], r1[3], r1[4], r1[5]);
                break;
            case 0xFB:
                reply(f, r1[6], r1[7], r2[0], r2[1], r2[2], r2[3], r2[4], r2[5], r2[6], r2[7]);
                break;
            case 0xFC:
                byte[] got = BleDeviceStub.xxteaInverse(swap(Arrays.copyOfRange(p, 1, 9)), key);
                reply(f, Arrays.equals(got, swap(Arrays.copyOf(r2, 8))) ? 0xFD : 0xFE);
                break;
            case 0x53: // bottle id: a new bottle needs the full code
                int id = (p[1] & 0xff) << 24 | (p[2] & 0xff) << 16 | (p[3] & 0xff) << 8 | p[4] & 0xff;
                reply(f, id == bottleId ? 0x56 : 0x54);
                if (id != bottleId) code.clear();
                bottleId = id;
                break;
            default:
        }
    }

    private void reply(byte[] request, int... payload) {
        say(frame(request[1], request[2] + 1, payload));
    }

    /** [checksum << 4 | length, b1, b2, payload...], the checksum folding b1 + b2 + payload to 4 bits. */
    private static byte[] frame(int b1, int b2, int... payload) {
        byte[] f = new byte[payload.length + 3];
        f[1] = (byte) b1;
        f[2] = (byte) b2;
        byte sum = (byte) (b1 + b2);
        for (int i = 0; i < payload.length; i++) sum += f[i + 3] = (byte) payload[i];
        f[0] = (byte) (((sum >> 4 & 0x0F) + (sum & 0x0F)) << 4 | payload.length);
        return f;
    }

    /** Start tone, nibbles (one equal to the one before is sent as 16), end tone, then a moment of silence. */
    private void say(byte[] f) {
        List<Integer> codes = new ArrayList<>(List.of(17));
        int prev = -1;
        for (byte b : f) {
            for (int n : new int[] {b >> 4 & 0x0F, b & 0x0F}) {
                int c = n == prev && prev != 16 ? 16 : n;
                codes.add(c);
                prev = c;
            }
        }
        codes.add(18);
        double phase = 0;
        for (int c : codes) {
            byte[] chunk = new byte[2 * TONE];
            for (int j = 0; j < TONE; j++, phase += 2 * Math.PI * SAY[c] / RATE) {
                short s = (short) (Math.sin(phase) * 20000);
                chunk[2 * j] = (byte) s;
                chunk[2 * j + 1] = (byte) (s >> 8);
            }
            mic.add(chunk);
        }
        mic.add(new byte[2 * TONE]);
    }

    /** The microphone: the meter's tones, else silence. */
    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        byte[] chunk = mic.poll();
        // Always returns a full read of size bytes, with at most one queued chunk and silence
        // around it, however fast the SDK reads; a real recording runs in real time.
        Arrays.fill(data, offset, offset + size, (byte) 0);
        if (chunk != null) System.arraycopy(chunk, 0, data, offset, Math.min(size, chunk.length));
        return size;
    }

    /** The code whose tone is strongest in one tone of PCM (Goertzel at each of the phone's tones). */
    private static int tone(byte[] pcm, int off) {
        int best = 0;
        double bestPower = -1;
        for (int c = 0; c < HEAR.length; c++) {
            double w = 2 * Math.cos(2 * Math.PI * HEAR[c] / RATE), s1 = 0, s2 = 0;
            for (int j = 0; j < TONE; j++) {
                double s = (short) ((pcm[off + 2 * j] & 0xff) | pcm[off + 2 * j + 1] << 8) + w * s1 - s2;
                s2 = s1;
                s1 = s;
            }
            double power = s1 * s1 + s2 * s2 - w * s1 * s2;
            if (power > bestPower) {
                bestPower = power;
                best = c;
            }
        }
        return best;
    }

    private static byte[] swap(byte[] d) {
        return Arrays.copyOf(BleDeviceStub.rev(Arrays.copyOf(d, 16)), d.length);
    }
}
