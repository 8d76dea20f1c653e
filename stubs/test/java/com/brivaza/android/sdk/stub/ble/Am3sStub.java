/*
 * Test stand-in for an AM3S activity monitor over BLE: the FirmwareDeviceStub GATT peer named "AM3S" with
 * firmware 110 and command head 0xAA, answering AM3S's commands from the device side: clock, user id
 * and the random digits it shows, profile and BMR, state, flight mode, real-time counts, activity and
 * sleep records (header, one packet group per record, end), the stage report, alarms, the activity
 * reminder and the 12/24 h mode; the firmware upgrade is FirmwareDeviceStub's.
 */
package com.brivaza.android.sdk.stub.ble;

import com.brivaza.android.sdk.am.bluetooth.lpcbt.AM3SControl;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Am3sStub extends FirmwareDeviceStub {
    /** Every command received after the handshake: command byte, then its data. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();
    /** A4: yy, M, d, h, m, s, weekday. */
    public volatile byte[] clock;
    public volatile int userId = 1234;
    /** 09: the six digits on the screen. */
    public volatile byte[] shown;
    /** A5 as the device keeps it: age, R, height, gender, weight tenths, weight, unit, target (4). */
    public volatile byte[] profile = new byte[11];
    public volatile int bmr;
    public int state = 1, battery = 8, steps, calories;
    public volatile int flightMode, hourMode;
    /** Alarm id to A8 data (id, h, m, repeat, week bits, on). */
    public final Map<Integer, byte[]> alarms = new TreeMap<>();
    public volatile byte[] remind = new byte[3];
    /** Records kept until a sync ends: activity and sleep are yy, M, d and entries; stage records whole. */
    public final List<byte[]> activity = new CopyOnWriteArrayList<>(), sleep = new CopyOnWriteArrayList<>(),
            stage = new CopyOnWriteArrayList<>();
    private int record = -1;

    public Am3sStub(String mac) {
        super(mac, "AM3S", new AM3SControl(), 0xAA);
        idps[2] = "110";
    }

    @Override
    protected void onCommand(byte command, byte[] data) {
        byte[] r = new byte[data.length + 1];
        r[0] = command;
        System.arraycopy(data, 0, r, 1, data.length);
        received.add(r);
        switch (command & 0xFF) {
        case 0xA4: clock = data; send(command, Arrays.copyOf(data, 6)); break;
        case 0xA2: send(command, int4(userId)); break;
        case 0x09: shown = data; send(command); break;
        case 0xA3: userId = ByteBuffer.wrap(data).getInt(); send(command); break;
        case 0xA1:
            boolean same = ByteBuffer.wrap(data).getInt() == userId; // a reset is confirmed by the user id
            if (same) userId = 0;
            send(command, (byte) (same ? 1 : 0));
            break;
        case 0xA5: profile = Arrays.copyOf(data, 11); send(command); break;
        case 0xB7: bmr = (data[0] & 0xFF) * 256 + (data[1] & 0xFF); send(command); break;
        case 0xB6: send(command, profile); break;
        case 0xB4: send(command, (byte) state, (byte) battery); break;
        case 0xB5: flightMode = data[0]; send(command); break;
        case 0xBF: send(command, ByteBuffer.allocate(6).putInt(steps).putShort((short) calories).array()); break;
        case 0xAB: next(activity, command, (byte) 0xAE); break;
        case 0xAC: send((byte) 0xAD, body(activity)); break;
        case 0xAE: activity.clear(); record = -1; break;
        case 0xAF: next(sleep, command, (byte) 0xB2); break;
        case 0xB0: send((byte) 0xB1, body(sleep)); break;
        case 0xB2: sleep.clear(); record = -1; break;
        case 0x0A: send((byte) 0x0B); break;
        case 0x0B:
            if (stage.isEmpty()) send((byte) 0x0D);
            else send((byte) 0x0C, join(stage));
            break;
        case 0x0C: send((byte) 0x0D); break;
        case 0x0D: stage.clear(); break;
        case 0xA6:
            byte[] ids = new byte[4];
            for (int id : alarms.keySet()) ids[++ids[0]] = (byte) id;
            send(command, ids);
            break;
        case 0xA7: send(command, alarms.get((int) data[0])); break;
        case 0xA8: alarms.put((int) data[0], data); send(command); break;
        case 0xA9: alarms.remove((int) data[0]); send(command); break;
        case 0xB3: send(command, remind); break;
        case 0xAA: remind = data; send(command); break;
        case 0x02: hourMode = data[0]; send(command); break;
        case 0x01: send(command, (byte) hourMode); break;
        default: super.onCommand(command, data); break;
        }
    }

    /** AM3S's handler also takes the stage bytes 0B, 0C and 0D for commands, even during the handshake. */
    @Override
    protected boolean readAsCommand(byte b) {
        return b < 0 || (b >= 0x0B && b <= 0x0D);
    }

    /** The header of the next record (yy, M, d, then its entry bytes as 4 bytes), or the end. */
    private void next(List<byte[]> records, byte header, byte end) {
        record++;
        if (record < records.size()) {
            byte[] r = records.get(record);
            send(header, r[0], r[1], r[2], (byte) 0, (byte) 0, (byte) ((r.length - 3) >> 8), (byte) (r.length - 3));
        } else {
            send(end);
        }
    }

    /** The entries of the current record, sent as one packet group. */
    private byte[] body(List<byte[]> records) {
        byte[] r = records.get(record);
        return Arrays.copyOfRange(r, 3, r.length);
    }

    private static byte[] join(List<byte[]> records) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] r : records) all.write(r, 0, r.length);
        return all.toByteArray();
    }

    private static byte[] int4(int v) {
        return ByteBuffer.allocate(4).putInt(v).array();
    }
}
