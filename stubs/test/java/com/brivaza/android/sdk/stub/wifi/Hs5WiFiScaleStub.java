/*
 * Test stand-in for an HS5 scale on WiFi: a UDP peer bound to 127.0.0.1 that only ever answers the
 * address a datagram came from. It answers the SDK's search with its 135-byte identity frame (IP
 * 127.0.0.1), answers WiFiSender's requests (0xFA link with the all-zero key through the inverse XXTEA,
 * 0xFC confirm, 0x42 stored records) and, once linked, pushes what a weighing gives (0x35 live,
 * 0x36 stable, 0x37 result). One long-lived thread serves the socket until hangUp().
 */
package com.brivaza.android.sdk.stub.wifi;

import static com.brivaza.android.sdk.stub.ble.BleDeviceStub.rev;
import static com.brivaza.android.sdk.stub.ble.BleDeviceStub.xxteaInverse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class Hs5WiFiScaleStub {
    public final byte[] mac;
    /** Searches heard so far. */
    public final AtomicInteger searches = new AtomicInteger();
    /** Requests (other than searches) heard so far. */
    public final AtomicInteger requests = new AtomicInteger();
    private final DatagramSocket socket;
    private final ByteArrayOutputStream records = new ByteArrayOutputStream();
    private volatile SocketAddress peer;
    private byte[] answer;

    public Hs5WiFiScaleStub(byte... mac) throws IOException {
        this.mac = mac;
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
    }

    /** The port the scale listens on (WiFiCommManager.devicePort). */
    public int port() {
        return socket.getLocalPort();
    }

    /** Switched on: serves what has come and what comes. */
    public void start() {
        new Thread(this::serve, "HS5 scale").start();
    }

    /** Switched off: no more answers. */
    public void hangUp() {
        socket.close();
    }

    /** A weighing kept while offline: handed over on the next 0x42 request. */
    public synchronized void keep(int year, int month, int day, int hour, int minute, int second, float kg) {
        int w = Math.round(kg * 10);
        records.write(new byte[] {(byte) (year >> 8), (byte) year, (byte) month, (byte) day, (byte) hour,
                (byte) minute, (byte) second, (byte) (w >> 8), (byte) w, 0, 0, 0, 0, 0, 0, 0}, 0, 16);
    }

    /** Someone steps on: live weight, stable weight, result. */
    public void weigh(float kg) throws IOException {
        int w = Math.round(kg * 10);
        for (int cmd = 0x35; cmd <= 0x37; cmd++) send(peer, frame(cmd, (byte) (w >> 8), (byte) w));
    }

    private void serve() {
        byte[] buf = new byte[256];
        try {
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                onRequest(Arrays.copyOf(buf, p.getLength()), p.getSocketAddress());
            }
        } catch (IOException e) {
            // hung up
        }
    }

    private void onRequest(byte[] r, SocketAddress from) throws IOException {
        if (r.length == 7 && r[4] == (byte) 0xFF && r[5] == (byte) 0xD0) {
            searches.incrementAndGet();
            send(from, identity());
            return;
        }
        if (r.length < 13 || r[0] != (byte) 0xB0 || r[4] != (byte) 0xA9) return;
        requests.incrementAndGet();
        peer = from;
        byte[] content = Arrays.copyOfRange(r, 4, r.length - 7);
        switch (content[1]) {
            case (byte) 0xFA: {
                if (!Arrays.equals(mac, Arrays.copyOfRange(content, 2, 8))) {
                    send(from, frame(0xEF));
                    return;
                }
                SecureRandom random = new SecureRandom();
                byte[] key = new byte[16];
                answer = new byte[16];
                random.nextBytes(key);
                random.nextBytes(answer);
                byte[] challenge = Arrays.copyOfRange(content, 8, 24);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(rev(xxteaInverse(key, new byte[16])));
                out.write(rev(xxteaInverse(rev(challenge), key)));
                out.write(rev(xxteaInverse(rev(answer), key)));
                send(from, frame(0xFB, out.toByteArray()));
                return;
            }
            case (byte) 0xFC:
                if (answer != null && Arrays.equals(answer, Arrays.copyOfRange(content, 2, 18))) {
                    send(from, frame(0xFD));
                }
                return;
            case 0x42:
                synchronized (this) {
                    send(from, frame(0x42, records.toByteArray()));
                    records.reset();
                }
                return;
            default:
        }
    }

    /** A0 len 00 00 A9 cmd payload mac sum. */
    private byte[] frame(int cmd, byte... payload) {
        byte[] f = new byte[payload.length + 13];
        f[0] = (byte) 0xA0;
        f[1] = (byte) (f.length - 3);
        f[4] = (byte) 0xA9;
        f[5] = (byte) cmd;
        System.arraycopy(payload, 0, f, 6, payload.length);
        System.arraycopy(mac, 0, f, f.length - 7, 6);
        return withSum(f);
    }

    /** The 135-byte identity frame: A0 84 00 00 A9 F0, the fields, IP 127.0.0.1, MAC, sum. */
    private byte[] identity() {
        byte[] f = new byte[135];
        f[0] = (byte) 0xA0;
        f[1] = (byte) 0x84;
        f[4] = (byte) 0xA9;
        f[5] = (byte) 0xF0;
        text(f, 6, 16, "WiFi 1.0");
        text(f, 38, 3, "100");
        text(f, 41, 3, "100");
        text(f, 44, 16, "Brivaza");
        text(f, 60, 16, "HS5");
        System.arraycopy(mac, 0, f, 76, 6);
        text(f, 92, 32, "HS5 Scale");
        f[124] = 127;
        f[127] = 1;
        System.arraycopy(mac, 0, f, 128, 6);
        return withSum(f);
    }

    private static void text(byte[] f, int at, int len, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, f, at, Math.min(len, b.length));
    }

    /** Last byte = low 8 bits of the sum of bytes 2..length-2. */
    private static byte[] withSum(byte[] f) {
        int sum = 0;
        for (int i = 2; i < f.length - 1; i++) sum += f[i];
        f[f.length - 1] = (byte) sum;
        return f;
    }

    private void send(SocketAddress to, byte[] f) throws IOException {
        socket.send(new DatagramPacket(f, f.length, to));
    }
}
