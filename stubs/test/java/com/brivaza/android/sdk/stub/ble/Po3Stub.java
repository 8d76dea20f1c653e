/*
 * Test stand-in for a PO3 pulse oximeter over BLE (command head AC): takes the clock (A2), tells its
 * battery (C1), gives its stored history (A9 count, AA start, one multi-frame AB block per AC, AD at the
 * end; 8-byte records: year-2000, month, day, hour, minute, second, SpO2, pulse) and measures in real
 * time (A5: A7 frames of pulse, SpO2, finger status and 10 wave bytes, then A8 when the finger is out).
 */
package com.brivaza.android.sdk.stub.ble;

import com.brivaza.android.sdk.po.bluetooth.lpcbt.PO3Control;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Po3Stub extends FirmwareDeviceStub {
    public volatile int battery = 85;
    /** The stored history, block by block (each more than 13 bytes, so it takes several frames). */
    public final List<byte[]> history = new CopyOnWriteArrayList<>();
    /** What the finger gives in real time: pulse, SpO2, finger status. */
    public final List<byte[]> readings = new CopyOnWriteArrayList<>();
    /** The clock the SDK set: year-2000, month, day, hour, minute, second. */
    public volatile byte[] clock;
    private int block;

    public Po3Stub(String mac) {
        super(mac, "Pulse Oximeter", new PO3Control(), 0xAC);
    }

    @Override
    protected void onCommand(byte command, byte[] data) {
        switch (command) {
        case (byte) 0xA2:
            clock = data;
            send(command);
            break;
        case (byte) 0xC1:
            send(command, (byte) battery);
            break;
        case (byte) 0xA9:
            int records = 0;
            for (byte[] b : history) records += b.length / 8;
            send(command, (byte) records);
            break;
        case (byte) 0xAA:
            block = 0;
            send(command);
            send((byte) 0xAB, history.get(0));
            break;
        case (byte) 0xAC:
            if (++block < history.size()) send((byte) 0xAB, history.get(block)); else send((byte) 0xAD);
            break;
        case (byte) 0xA5:
            send(command);
            for (byte[] r : readings) send((byte) 0xA7, Arrays.copyOf(r, 13)); // then 10 wave bytes
            send((byte) 0xA8);
            break;
        default:
            super.onCommand(command, data);
        }
    }
}
