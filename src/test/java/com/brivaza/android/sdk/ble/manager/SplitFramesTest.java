/*
 * Sends commands of 29, 30, 43 and 44 bytes through LPCBTCommAnalyser.send into an LPCBTService
 * whose sendData only records each frame. It then checks the frame count, the 20-byte limit and
 * the sequence byte, and that the payloads rejoin into the command.
 */
package com.brivaza.android.sdk.ble.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** splitFrames on the command lengths it split wrongly (29, 30, 43, 44): every part fits one 20-byte frame once. */
public class SplitFramesTest {

    @Test
    public void longCommandsSplitIntoFramesOf20BytesAtMost() {
        for (int length : new int[] { 29, 30, 43, 44 }) {
            final List<byte[]> frames = new ArrayList<>();
            LPCBTService service = new LPCBTService() {
                public void connect(BluetoothDevice d, boolean b) { }
                public void sendData(BluetoothDevice d, byte[] frame, BaseCommand c) { frames.add(frame); }
                public void disconnect(BluetoothDevice d) { }
                public DeviceInfo getiDPS() { return null; }
                public String getFirmVersion(String mac) { return null; }
                public Context getContext() { return null; }
                public void discoverService() { }
                public void scanLpcbtDevice() { }
                public void stopLpcbtDevice() { }
            };
            LPCBTCommAnalyser analyser = new LPCBTCommAnalyser(service, null, null);
            byte[] command = new byte[length];
            // Byte 0 is 0xAC and every other byte is its own index, so a dropped or shifted byte
            // fails the final comparison.
            for (int i = 0; i < length; i++) command[i] = (byte) (i == 0 ? 0xAC : i);
            analyser.send(command);
            analyser.stopRetry();

            // The expected count is (length - 2) / 14 + 1 frames: 29 gives 2, 30 and 43 give 3,
            // and 44 gives 4.
            assertEquals("parts of " + length, (length - 2) / 14 + 1, frames.size());
            // The first frame carries payload from index 4 up to, but not including, its last
            // byte; later frames carry it from index 5, again leaving off the last byte.
            byte[] joined = Arrays.copyOfRange(frames.get(0), 4, frames.get(0).length - 1);
            for (int i = 0; i < frames.size(); i++) {
                byte[] f = frames.get(i);
                assertTrue("frame size " + f.length, f.length <= 20);
                // The high nibble is the frame count less one and the low nibble is the frames
                // still to come, so three frames give 0x22, 0x21, 0x20.
                assertEquals(((frames.size() - 1) << 4) + frames.size() - 1 - i, f[2] & 0xff);
                if (i > 0) {
                    int at = joined.length;
                    joined = Arrays.copyOf(joined, at + f.length - 6);
                    System.arraycopy(f, 5, joined, at, f.length - 6);
                }
            }
            assertArrayEquals(command, joined);
        }
    }
}
