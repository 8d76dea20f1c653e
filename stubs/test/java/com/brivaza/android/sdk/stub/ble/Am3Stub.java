/*
 * Test stand-in for an AM3 activity tracker (named "Activity ..."), on FirmwareDeviceStub: the device side of
 * AM3's commands (head 0xAA): user id and profile, clock, state and flight mode, real-time counts, the
 * activity and sleep records (a header, then packet groups of up to three frames, then the end), alarms
 * and the activity reminder; the firmware upgrade is FirmwareDeviceStub's.
 */
package com.brivaza.android.sdk.stub.ble;

import com.brivaza.android.sdk.am.bluetooth.lpcbt.AM3Control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Am3Stub extends FirmwareDeviceStub {
    public volatile int userId;
    /** The profile as A5 writes it: age, stride, height, gender, weight, weight tenths, unit, 3 targets (2 bytes each). */
    public volatile byte[] profile = new byte[13];
    public volatile int bmr;
    /** The clock as A4 sets it: year - 2000, month, day, hour, minute, second, weekday. */
    public volatile byte[] clock;
    public volatile int state = 1, battery = 8, steps, calories;
    public volatile boolean flightMode;
    /** Alarms by id: hour, minute, repeat, week bits, on. */
    public final Map<Integer, byte[]> alarms = new TreeMap<>();
    /** The activity reminder: hour, minute, on. */
    public byte[] remind = new byte[3];
    /** Records not synced yet, each the date (yy, M, d) and its entries; a sync sends and forgets them. */
    public final List<byte[]> activity = new ArrayList<>(), sleep = new ArrayList<>();

    /** Every command heard after the handshake, in order. */
    public final List<Integer> heard = new CopyOnWriteArrayList<>();
    private final LinkedList<byte[]> outbox = new LinkedList<>();

    public Am3Stub(String mac, String name) {
        super(mac, name, new AM3Control(), 0xAA);
    }

    @Override
    protected void onCommand(byte command, byte[] data) {
        heard.add(command & 0xFF);
        switch (command & 0xFF) {
        case 0xA1: // factory reset by the user id
            send(command, (byte) (bytes4(data, 0) == userId ? 1 : 0));
            break;
        case 0xA2:
            send(command, (byte) (userId >> 24), (byte) (userId >> 16), (byte) (userId >> 8), (byte) userId);
            break;
        case 0xA3:
            userId = bytes4(data, 0);
            send(command);
            break;
        case 0xA4:
            clock = data.clone();
            send(command, Arrays.copyOf(data, 6));
            break;
        case 0xA5:
            profile = data.clone();
            send(command);
            break;
        case 0xB7:
            bmr = (data[0] & 0xFF) << 8 | data[1] & 0xFF;
            send(command);
            break;
        case 0xB6:
            send(command, profile);
            break;
        case 0xB4:
            send(command, (byte) state, (byte) battery);
            break;
        case 0xB5:
            flightMode = data[0] == 2;
            send(command);
            break;
        case 0xBF:
            // Steps and calories are whatever the test set, not counted by the stub; only their
            // low 16 bits are sent.
            send(command, (byte) (steps >> 8), (byte) steps, (byte) (calories >> 8), (byte) calories);
            break;
        case 0xA6: {
            byte[] ids = new byte[alarms.size() + 1];
            int i = 0;
            ids[i++] = (byte) alarms.size();
            for (int id : alarms.keySet()) ids[i++] = (byte) id;
            send(command, ids);
            break;
        }
        case 0xA7: {
            byte[] a = alarms.get(data[0] & 0xFF);
            if (a != null) send(command, data[0], a[0], a[1], a[2], a[3], a[4]);
            break;
        }
        case 0xA8:
            alarms.put(data[0] & 0xFF, Arrays.copyOfRange(data, 1, 6));
            send(command);
            break;
        case 0xA9:
            alarms.remove(data[0] & 0xFF);
            send(command);
            break;
        case 0xB3:
            send(command, remind);
            break;
        case 0xAA:
            remind = data.clone();
            send(command);
            break;
        case 0xAB: // activity: start, or the next part of the transfer
        // Start and next are handled alike, so a start in the middle of a transfer continues it
        // rather than starting again.
        case 0xAC:
            next(activity, (byte) 0xAB, (byte) 0xAD, (byte) 0xAE);
            break;
        case 0xAF: // sleep: start, or the next part
        case 0xB0:
            next(sleep, (byte) 0xAF, (byte) 0xB1, (byte) 0xB2);
            break;
        default:
            super.onCommand(command, data);
        }
    }

    /** Sends the next message of a record transfer; the first request queues header, groups, ... end. */
    private void next(List<byte[]> records, byte header, byte packet, byte end) {
        if (outbox.isEmpty()) {
            synchronized (records) {
                for (byte[] r : records) {
                    int n = r.length - 3;
                    outbox.add(new byte[] { header, r[0], r[1], r[2], (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
                    for (int off = 3; off < r.length; off += 41) {
                        byte[] group = Arrays.copyOfRange(r, off - 1, Math.min(r.length, off + 41));
                        group[0] = packet;
                        outbox.add(group);
                    }
                }
                records.clear();
            }
            outbox.add(new byte[] { end });
        }
        byte[] m = outbox.poll();
        send(m[0], Arrays.copyOfRange(m, 1, m.length));
    }

    private static int bytes4(byte[] d, int i) {
        return (d[i] & 0xFF) << 24 | (d[i + 1] & 0xFF) << 16 | (d[i + 2] & 0xFF) << 8 | d[i + 3] & 0xFF;
    }
}
