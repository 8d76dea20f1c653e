/*
 * Test stand-in for a BLE device of the LPCBT family (PO3, HS4, AM3, AM3S): a GATT peer behind
 * Robolectric's BluetoothAdapter/BluetoothDevice/BluetoothGatt shadows. It advertises to the LE scan,
 * accepts the GATT connection, offers the communication service and the identity (IDPS) service with
 * the UUIDs of the control it is given, speaks LPCBTCommAnalyser's framing from the device side and
 * answers the identification handshake with the all-zero key. Later device stand-ins extend onCommand.
 */
package com.brivaza.android.sdk.stub.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.brivaza.android.sdk.ble.manager.XxteaCipher;
import com.brivaza.lpcbt.LPCBTDevice;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BleDeviceStub {
    public final String mac;
    public final String name;
    public final BluetoothDevice device;
    /** Identity values: protocol, name, firmware, hardware, manufacturer, model; serial = the MAC bytes. */
    public String[] idps;
    public volatile boolean identified;
    public volatile BluetoothGatt gatt;

    protected final LPCBTDevice layout;
    protected final byte head;
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> advertising;
    private BluetoothGattDescriptor ccc;
    private int lastSeq = -1;
    private byte[] message;
    private final LinkedList<byte[]> pendingParts = new LinkedList<>();
    private byte[] challenge;
    /** How many frames the last message from the SDK came in. */
    protected int parts;
    private final SecureRandom random = new SecureRandom();

    /**
     * @param layout the control whose UUIDs the device offers (e.g. new PO3Control())
     * @param head   the command head of the family (PO3: 0xAC)
     */
    public BleDeviceStub(String mac, String name, LPCBTDevice layout, int head) {
        this.mac = mac;
        this.name = name;
        this.layout = layout;
        this.head = (byte) head;
        this.idps = new String[] { "com.stand-in." + name, name, "1.0.2", "1.0.1", "Stand-in", name + " 1" };
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Comes in range: advertises every 100 ms to the running LE scans until connected. */
    public void appear() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[5 + n.length];
        record[0] = 2; record[1] = 0x01; record[2] = 0x06; record[3] = (byte) (n.length + 1); record[4] = 0x09;
        System.arraycopy(n, 0, record, 5, n.length);
        advertising = thread.scheduleAtFixedRate(() -> {
            try {
                for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                    cb.onLeScan(device, -60, record);
                }
            } catch (RuntimeException e) {
                // the scan set changed meanwhile: next time
            }
        }, 0, 100, TimeUnit.MILLISECONDS);
    }

    /** Goes out of range: the link drops. */
    public void disappear() {
        thread.execute(() -> {
            if (advertising != null) advertising.cancel(false);
            if (gatt != null) shadowOf(gatt).notifyDisconnection(mac);
            gatt = null;
            identified = false;
        });
    }

    public void shutdown() {
        thread.shutdownNow();
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService comm = new BluetoothGattService(UUID.fromString(layout.get_COMM_SERVICE()[0]), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        UUID rx = UUID.fromString(layout.get_COMM_RECEIVE()[0]);
        UUID tx = UUID.fromString(layout.get_COMM_TRANSMIT()[0]);
        BluetoothGattCharacteristic transmit = new BluetoothGattCharacteristic(tx, 0x04 | 0x08 | (rx.equals(tx) ? 0x10 : 0), 0x10) {
            @Override
            public boolean setValue(byte[] value) {
                if (value != null && !thread.isShutdown()) {
                    byte[] frame = value.clone();
                    // reaches the device one connection interval later, as over the air
                    thread.schedule(() -> received(frame), 15, TimeUnit.MILLISECONDS);
                }
                return super.setValue(value);
            }
        };
        BluetoothGattCharacteristic receive = rx.equals(tx) ? transmit : new BluetoothGattCharacteristic(rx, 0x10, 0x01);
        ccc = new BluetoothGattDescriptor(UUID.fromString(layout.get_CLIENT_CHARACTERISTIC_CONFIG()), 0x11);
        receive.addDescriptor(ccc);
        comm.addCharacteristic(transmit);
        if (receive != transmit) comm.addCharacteristic(receive);
        BluetoothGattService idpsService = new BluetoothGattService(UUID.fromString(layout.get_BLE_IDPS()), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        String[] uuids = { layout.get_PROTOCOL_STRING(), layout.get_ACCESSORY_NAME(), layout.get_FIRMWARE_VERSION(), layout.get_HARDWARE_VERSION(),
                layout.get_ACCESSORY_MANUFA(), layout.get_ACCESSORY_MODEL(), layout.get_ACCESSORY_SERIAL() };
        for (int i = 0; i < uuids.length; i++) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuids[i]), 0x02, 0x01);
            c.setValue(i < 6 ? idps[i].getBytes(StandardCharsets.UTF_8) : macBytes());
            idpsService.addCharacteristic(c);
        }
        shadowOf(newGatt).addDiscoverableService(comm);
        shadowOf(newGatt).addDiscoverableService(idpsService);
        shadowOf(newGatt).allowCharacteristicNotification(receive);
        lastSeq = -1;
        thread.execute(() -> {
            if (advertising != null) advertising.cancel(false);
            shadowOf(newGatt).notifyConnection(mac);
        });
    }

    private byte[] macBytes() {
        byte[] b = new byte[6];
        for (int i = 0; i < 6; i++) b[i] = (byte) Integer.parseInt(mac.substring(i * 3, i * 3 + 2), 16);
        return b;
    }

    /** One frame written by the SDK: B0 len info seq payload sum; control frames have len 3. */
    private void received(byte[] f) {
        int sum = 0;
        for (int i = 2; i < f.length - 1; i++) sum += f[i];
        if (f.length < 6 || f[0] != (byte) 0xB0 || (f[1] & 0xff) != f.length - 3 || (byte) sum != f[f.length - 1]) return;
        int seq = f[3] & 0xff;
        if (f[1] == 3) {
            // the SDK acknowledges a part: the next one follows
            lastSeq = seq;
            if (!pendingParts.isEmpty()) notifyFrame(pendingParts.poll());
            return;
        }
        if (seq == lastSeq) return; // a resend of a frame already handled
        lastSeq = seq;
        int info = f[2] & 0xff;
        byte[] payload = Arrays.copyOfRange(f, 4, f.length - 1);
        if ((info >> 4) == (info & 15)) {
            message = payload;
            parts = (info >> 4) + 1;
        } else if (message != null) {
            byte[] joined = Arrays.copyOf(message, message.length + payload.length - 1);
            System.arraycopy(payload, 1, joined, message.length, payload.length - 1);
            message = joined;
        }
        if ((info & 15) == 0 && message != null) {
            byte[] m = message;
            message = null;
            onMessage(m[1], Arrays.copyOfRange(m, 2, m.length));
        }
    }

    private void onMessage(byte command, byte[] data) {
        if (command == (byte) 0xFA && data.length == 16) {
            challenge = data;
            send((byte) 0xFB, handshake(data));
        } else if (command == (byte) 0xFC && data.length == 16) {
            identified = Arrays.equals(data, challenge);
            send(identified ? (byte) 0xFD : (byte) 0xFE);
        } else {
            onCommand(command, data);
        }
    }

    /** Commands after the handshake; later device stand-ins override this. */
    protected void onCommand(byte command, byte[] data) {
    }

    /**
     * The 48 bytes the SDK decodes with the zero key (tempBuffer3, keyBuffer, tempBuffer1): it computes
     * rev(E(E(0, rev(t3)), rev(t1))), so t1 = rev(D(k, rev(challenge))) gives the challenge back. The first
     * byte of parts 2-4 (offsets 13, 27, 41) is one the SDK never takes for a command (readAsCommand).
     */
    private byte[] handshake(byte[] challenge) {
        byte[] zero = new byte[16];
        while (true) {
            byte[] out = new byte[48];
            random.nextBytes(out);
            byte[] k = XxteaCipher.xxteaTransform(rev(Arrays.copyOf(out, 16)), zero);
            byte[] t1 = rev(xxteaInverse(rev(challenge), k));
            System.arraycopy(t1, 0, out, 32, 16);
            if (!readAsCommand(out[13]) && !readAsCommand(out[27]) && !readAsCommand(out[41])) {
                return out;
            }
        }
    }

    /** Whether the SDK's handler takes this first byte of a continuation part for a command (PO3: any from 0x80). */
    protected boolean readAsCommand(byte b) {
        return b < 0;
    }

    /** Sends head, command, data as the device does: 15 payload bytes per frame, each next part after the SDK's ack. */
    public void send(byte command, byte... data) {
        thread.execute(() -> {
            List<byte[]> parts = new ArrayList<>();
            byte[] all = new byte[data.length + 1];
            all[0] = command;
            System.arraycopy(data, 0, all, 1, data.length);
            for (int off = 0; off < all.length; off += 14) {
                byte[] p = new byte[Math.min(14, all.length - off) + 1];
                p[0] = head;
                System.arraycopy(all, off, p, 1, p.length - 1);
                parts.add(p);
            }
            int last = parts.size() - 1;
            pendingParts.clear();
            for (int i = 0; i <= last; i++) {
                byte[] p = parts.get(i);
                byte[] f = new byte[p.length + 5];
                f[0] = (byte) 0xA0;
                f[1] = (byte) (f.length - 3);
                f[2] = (byte) ((last << 4) + last - i);
                System.arraycopy(p, 0, f, 4, p.length);
                if (i == 0) notifyFrame(f); else pendingParts.add(f);
            }
        });
    }

    /** A control frame A0 03 info seq head sum: the device acknowledges part (info) of a long send. */
    protected void acknowledge(int info) {
        thread.execute(() -> notifyFrame(new byte[] { (byte) 0xA0, 3, (byte) info, 0, head, 0 }));
    }

    /** Numbers the frame (the SDK's last id + 1 acknowledges it), sums it and notifies it. */
    private void notifyFrame(byte[] f) {
        BluetoothGatt g = gatt;
        if (g == null || !Arrays.equals(ccc.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) return;
        f[3] = (byte) (lastSeq + 1);
        int sum = 0;
        for (int i = 2; i < f.length - 1; i++) sum += f[i];
        f[f.length - 1] = (byte) sum;
        BluetoothGattCharacteristic note = new BluetoothGattCharacteristic(UUID.fromString(layout.get_COMM_RECEIVE()[0]), 0x10, 0);
        note.setValue(f);
        shadowOf(g).getGattCallback().onCharacteristicChanged(g, note);
    }

    public static byte[] rev(byte[] d) {
        byte[] r = new byte[16];
        for (int i = 0; i < 16; i++) r[i] = d[(i & ~3) + 3 - (i & 3)];
        return r;
    }

    /** Inverse of XxteaCipher.xxteaTransform (XXTEA decryption, big-endian words). */
    public static byte[] xxteaInverse(byte[] data, byte[] key) {
        ByteBuffer out = ByteBuffer.wrap(data.clone());
        IntBuffer v = out.asIntBuffer(), k = ByteBuffer.wrap(key).asIntBuffer();
        int n = v.limit(), rounds = 6 + 52 / n, sum = rounds * 0x9E3779B9, y = v.get(0), z;
        do {
            int e = sum >>> 2 & 3;
            for (int p = n - 1; p >= 0; p--) {
                z = v.get(p == 0 ? n - 1 : p - 1);
                y = v.get(p) - ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k.get(p & 3 ^ e) ^ z));
                v.put(p, y);
            }
            sum -= 0x9E3779B9;
        } while (--rounds > 0);
        return out.array();
    }
}
