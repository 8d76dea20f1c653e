/*
 * Test stand-in for the firmware-upgrade side of a BLE device of the LPCBT family (BaseCommand's D0..D6):
 * D0 tells the upgrade information (resume number and running firmware), D1 starts the update and the
 * device says it is ready (D2), D2 takes the image's information (bytes 2-3: the packet count, big-endian),
 * D3 takes packet after packet (each part of a long packet acknowledged in the SDK's window) and asks for
 * the next one, D4 says all arrived, D5 resets, D6 puts the device to sleep.
 */
package com.brivaza.android.sdk.stub.ble;

import com.brivaza.lpcbt.LPCBTDevice;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirmwareDeviceStub extends BleDeviceStub {
    /** The D0 answer: resume number (2 bytes), then the running firmware; 32 bytes. */
    public byte[] upgradeInfo = Arrays.copyOf(new byte[] { 0x12, 0x34, 1, 0, 2 }, 32);
    /** The image information the SDK sent with D2. */
    public volatile byte[] information;
    /** The packets received, each as sent after the index: entry bytes 0-1, then the packet data. */
    public final List<byte[]> packets = new CopyOnWriteArrayList<>();
    public volatile boolean reset;
    public volatile boolean asleep;

    public FirmwareDeviceStub(String mac, String name, LPCBTDevice layout, int head) {
        super(mac, name, layout, head);
    }

    @Override
    protected void onCommand(byte command, byte[] data) {
        switch (command) {
        case (byte) 0xD0:
            send(command, upgradeInfo);
            break;
        case (byte) 0xD1:
            send(command, (byte) 0);
            send((byte) 0xD2);
            break;
        case (byte) 0xD2:
            information = data;
            packets.clear();
            request(0);
            break;
        case (byte) 0xD3:
            // a packet that came in parts: each part i counts 512 >> i in the SDK's window
            for (int i = 0; i < parts && parts > 1; i++) acknowledge(9 - i);
            int index = (data[0] & 0xff) | (data[1] & 0xff) << 8;
            if (index == packets.size()) packets.add(Arrays.copyOfRange(data, 2, data.length));
            int count = information == null ? 0 : (information[2] & 0xff) << 8 | (information[3] & 0xff);
            if (packets.size() < count) request(packets.size()); else send((byte) 0xD4);
            break;
        case (byte) 0xD5:
            reset = true;
            send(command);
            break;
        case (byte) 0xD6:
            asleep = true;
            break;
        default:
        }
    }

    private void request(int index) {
        send((byte) 0xD3, (byte) index, (byte) (index >> 8));
    }
}
