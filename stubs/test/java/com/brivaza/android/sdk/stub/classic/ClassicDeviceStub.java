/*
 * Test stand-in base for a classic-Bluetooth device (BP5/BP7, the ABI cuffs, HS3/HS4S/HS5, BG5): a named,
 * bonded remote device behind Robolectric's BluetoothDevice shadow, and the device's end of the RFCOMM socket
 * that the SDK opens. The socket's streams are pipes (the feeder is what the SDK reads, the sink holds what it
 * wrote), and a pipe breaks once the thread that last wrote to it ends, so one long-lived thread reads the
 * SDK's frames and writes the device's, one frame per write, until hangUp() or the SDK closes the socket. Each
 * device's stand-in extends onFrame (and onBytes where the SDK writes something unframed).
 */
package com.brivaza.android.sdk.stub.classic;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public abstract class ClassicDeviceStub {
    public final String mac;
    public final BluetoothDevice device;
    private final BlockingQueue<byte[]> outgoing = new LinkedBlockingQueue<>();
    private volatile Thread thread;
    protected volatile BluetoothSocket socket;

    protected ClassicDeviceStub(String mac, String name) {
        this.mac = mac;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
    }

    /** Comes in range: the discovery broadcast that DeviceActionReceiver hears, with the main looper idled. */
    public void found() {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Serves the socket that createRfcommSocketToServiceRecord hands the SDK (one shared socket here). */
    public void attach() throws IOException {
        attach(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
    }

    /**
     * Serves the given socket from the device's own thread (a new link ends the last one's thread); the
     * socket's remote device is this one.
     */
    public void attach(BluetoothSocket s) {
        hangUp();
        ReflectionHelpers.setField(s, "mDevice", device); // Robolectric's shared socket has none
        socket = s;
        thread = new Thread(this::serve, "device " + mac);
        thread.start();
    }

    /** The device goes away: its thread ends, so the SDK's next read fails as on a lost link. */
    public void hangUp() {
        Thread t = thread;
        if (t != null) t.interrupt();
    }

    /** Queues one frame for the SDK, written as one write. */
    public void send(byte... frame) {
        outgoing.add(frame);
    }

    /** What the SDK wrote in one go: split into frames of [1] + 3 bytes. */
    protected void onBytes(byte[] data) {
        for (int off = 0; off < data.length; ) {
            int len = off + 1 < data.length ? Math.min((data[off + 1] & 0xff) + 3, data.length - off) : data.length - off;
            onFrame(Arrays.copyOfRange(data, off, off + len));
            off += len;
        }
    }

    /** One frame from the SDK. */
    protected abstract void onFrame(byte[] frame);

    /** Sets the last byte to the low byte of the sum of bytes from..length-2, and returns the frame. */
    protected static byte[] withSum(int from, byte... frame) {
        int sum = 0;
        for (int i = from; i < frame.length - 1; i++) sum += frame[i];
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    private void serve() {
        BluetoothSocket s = socket;
        boolean up = false;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // once the SDK closes the socket, the device's end of the link goes too
                if (s.isConnected()) up = true;
                else if (up) break;
                byte[] f = outgoing.poll(5, TimeUnit.MILLISECONDS);
                if (f != null) {
                    // the SDK reads all there is into one buffer: let it take the last frame first
                    InputStream in = s.getInputStream();
                    for (int i = 0; i < 200 && in.available() > 0; i++) Thread.sleep(5);
                    shadowOf(s).getInputStreamFeeder().write(f);
                    shadowOf(s).getInputStreamFeeder().flush();
                }
                int n = shadowOf(s).getOutputStreamSink().available();
                if (n > 0) {
                    byte[] data = new byte[n];
                    n = shadowOf(s).getOutputStreamSink().read(data);
                    onBytes(Arrays.copyOf(data, n));
                }
            }
        } catch (InterruptedException e) {
            // hung up
        } catch (IOException e) {
            // the SDK's end is gone
        }
    }
}
