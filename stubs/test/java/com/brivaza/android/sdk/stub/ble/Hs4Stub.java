/*
 * Test stand-in for an HS4 scale over BLE (command head A6): switches to the mode asked (39: 1 history
 * upload, 2 measuring, 0 none) and says it; on a measure link (32) pushes live weights (35) and the stable
 * weight (36, 2 bytes big-endian tenths); on a history link (33) tells its record count (41) and gives its
 * 16-byte offline records (42: year (2), month, day, hour, minute, second, weight (2), 7 unused) as one
 * multi-frame block.
 */
package com.brivaza.android.sdk.stub.ble;

import com.brivaza.android.sdk.hs.bluetooth.lpcbt.HS4Control;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Hs4Stub extends FirmwareDeviceStub {
    public volatile int mode;
    /** Weights in tenths of the unit the person on the scale gives; the last is the stable one. */
    public final List<Integer> weights = new CopyOnWriteArrayList<>();
    /** Stored offline records, 16 bytes each. */
    public final List<byte[]> offline = new CopyOnWriteArrayList<>();

    public Hs4Stub(String mac) {
        super(mac, "Body Scale", new HS4Control(), 0xA6);
    }

    @Override
    protected void onCommand(byte command, byte[] data) {
        switch (command) {
        case 0x39:
            mode = data[0];
            send(command, (byte) mode);
            break;
        case 0x32:
            send(command);
            for (int i = 0; i < weights.size(); i++) {
                int w = weights.get(i);
                send(i < weights.size() - 1 ? (byte) 0x35 : (byte) 0x36, (byte) (w >> 8), (byte) w);
            }
            break;
        case 0x36:
        case 0x33:
            send(command);
            break;
        case 0x41:
            send(command, (byte) offline.size());
            break;
        case 0x42:
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (byte[] r : offline) all.write(r, 0, r.length);
            send(command, all.toByteArray());
            break;
        default:
            super.onCommand(command, data);
        }
    }
}
