/*
 * Test stand-in for a BP3 blood pressure monitor on USB, behind the FTDI D2XX stand-in: while plugged in it
 * is listed by UsbManager with FTDI's vendor id and the BP3's product id, and it is the serial line
 * (FT_Device.Line) of the device the SDK opens. It answers the phone's commands (B0 len 00 seq payload sum)
 * with A0 len 00 seq+1 payload sum or the acknowledgement A0 03 A0 seq+1 A1 sum: IDPS, the zero-key
 * identification, battery, function info, the offline-measure setting, offline records, start, interrupt
 * and angle confirmation. A started measurement pushes start, zeroing and angle, waits for the angle
 * confirmation, then pushes pressure, wave and the result.
 */
package com.brivaza.android.sdk.stub.bp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.ftdi.j2xx.FT_Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

public class Bp3DeviceStub implements FT_Device.Line {
    public volatile int battery = 80;
    public volatile boolean offlineMeasuring;
    /** Offline records, 8 bytes each: year-2000 (bit 7: AHR), month, day, hour, minute, sys-dia, dia, pulse. */
    public final List<byte[]> records = new ArrayList<>();
    public volatile boolean started;
    public volatile boolean interrupted;
    private final ConcurrentLinkedQueue<Byte> rx = new ConcurrentLinkedQueue<>();
    private final BpIdentity identity = new BpIdentity();
    private final Semaphore angleOk = new Semaphore(0);
    private final UsbDevice usb;
    private int pushSeq = 1;

    public Bp3DeviceStub() {
        this(44449);
    }

    /** Behind an FTDI adapter with this product id. */
    public Bp3DeviceStub(int productId) {
        usb = new UsbDevice.Builder("/dev/bus/usb/001/002", 1027, productId, 0, 0, 0, "FTDI", "BP3", "1.0",
                new UsbConfiguration[0], "000001", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    public void plugIn() {
        FT_Device.line = this;
        shadowOf(usbManager()).addOrUpdateUsbDevice(usb, true);
    }

    public void unplug() {
        interrupted = true;
        shadowOf(usbManager()).removeUsbDevice(usb);
        FT_Device.line = null;
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    @Override
    public int available() {
        return rx.size();
    }

    @Override
    public int read(byte[] data, int length) {
        int n = 0;
        for (Byte b; n < length && (b = rx.poll()) != null; ) data[n++] = b;
        return n;
    }

    @Override
    public void write(byte[] f, int length) {
        if (length < 6 || f[0] != (byte) 0xB0 || f[2] == (byte) 0xA0) return; // not a command, or an ack
        int seq = f[3] & 0xff;
        byte[] data = Arrays.copyOfRange(f, 6, length - 1);
        switch (f[5]) {
            case (byte) 0xF1: {
                byte[] idps = new byte[63];
                put(idps, 0, "BP3.0.0.0000000");  // protocol
                put(idps, 16, "BP5");             // accessory
                put(idps, 32, "\u0001\u0002\u0003"); // firmware 1.2.3
                put(idps, 35, "\u0003\u0000\u0001"); // hardware 3.0.1
                put(idps, 38, "Brivaza");         // manufacturer
                put(idps, 54, "BP3M 0001");       // model
                reply(seq, 0xF1, idps);
                break;
            }
            case (byte) 0xFA:
                reply(seq, 0xFB, identity.answer(data));
                break;
            case (byte) 0xFC:
                reply(seq, identity.check(data) ? 0xFD : 0xFE);
                break;
            case 0x20:
                reply(seq, 0x20, (byte) battery);
                break;
            case 0x21: // clock set; function byte: bit 3 offline measuring on, bit 2 offline records held
                reply(seq, 0x21, data[0], data[1], data[2], data[3],
                        (byte) ((offlineMeasuring ? 8 : 0) | (records.isEmpty() ? 0 : 4)));
                break;
            case 0x24:
                offlineMeasuring = data[0] == 0x55;
                ack(seq);
                break;
            case 0x40:
                reply(seq, 0x40, (byte) 1, (byte) records.size());
                break;
            case 0x41: {
                byte[] all = new byte[2 + 8 * records.size()];
                all[0] = 1;
                all[1] = (byte) records.size();
                for (int i = 0; i < records.size(); i++) System.arraycopy(records.get(i), 0, all, 2 + 8 * i, 8);
                reply(seq, 0x41, all);
                break;
            }
            case 0x31:
                ack(seq);
                if (!started) {
                    started = true;
                    new Thread(this::measure, "BP3 measuring").start();
                }
                break;
            case 0x37:
                interrupted = true;
                ack(seq);
                break;
            case 0x3A:
                angleOk.release();
                ack(seq);
                break;
            default:
                break;
        }
    }

    private void measure() {
        try {
            Thread.sleep(200); // the cuff gets going after the start is acknowledged
            push(0x31);
            push(0x30);
            push(0x32, 0x10, 0x20);
            push(0x3A, 10);
            while (!angleOk.tryAcquire(20, TimeUnit.MILLISECONDS)) {
                if (interrupted) return;
            }
            // the phone may repeat the confirmation: the cuff inflates once no repeat came for 800 ms
            while (angleOk.tryAcquire(800, TimeUnit.MILLISECONDS)) {
            }
            push(0x3E, 0x05, 0x56);                      // pressure 1366 -> 100 mmHg
            push(0x3C, 0x05, 0x56, 30, 40, 50);          // no heart beat, wave 30 40 50
            push(0x3D, 0x05, 0x56, 60, 70, 80);          // heart beat, wave 60 70 80
            push(0x36, 40, 80, 72, 0);                   // sys 40 + 80, dia 80, pulse 72
        } catch (InterruptedException e) {
            // unplugged
        }
    }

    /** Sends a frame of its own, as it does while measuring. */
    public void push(int command, int... data) throws InterruptedException {
        if (interrupted) throw new InterruptedException();
        byte[] b = new byte[data.length];
        for (int i = 0; i < data.length; i++) b[i] = (byte) data[i];
        pushSeq += 2; // odd, never the seq+1 of a reply
        out(Bp7DeviceStub.frame(pushSeq, (byte) command, b));
    }

    private void reply(int seq, int command, byte... data) {
        out(Bp7DeviceStub.frame(seq + 1, (byte) command, data));
    }

    private void ack(int seq) {
        out(new byte[] {(byte) 0xA0, 3, (byte) 0xA0, (byte) (seq + 1), (byte) 0xA1,
                (byte) (0xA0 + seq + 1 + 0xA1)});
    }

    /** One frame at a time: the SDK rebuilds at most two frames per read, and reads only when bytes came. */
    private synchronized void out(byte[] frame) {
        try {
            for (int i = 0; i < 500 && !rx.isEmpty(); i++) Thread.sleep(2);
        } catch (InterruptedException e) {
            return;
        }
        for (byte b : frame) rx.add(b);
    }


    private static void put(byte[] to, int at, String s) {
        byte[] b = s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        System.arraycopy(b, 0, to, at, b.length);
    }
}
