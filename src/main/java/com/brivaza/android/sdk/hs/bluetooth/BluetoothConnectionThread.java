/*
 * Bridges a connected Bluetooth socket to the packet layer: run() loops reading raw bytes into a
 * PacketAssembler, each complete frame comes back through onReceive and goes on to the dispatcher
 * that setListener fills, and send writes bytes to the socket exactly as given. A failed read or
 * end of stream broadcasts a disconnect with the colon-free MAC and ends the thread.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Socket读写线程<br>
 * 功能：基于蓝牙Socket的数据收发线程<br>
 * 写入数据：将数据通过蓝牙发送给设备<br>
 * 读取数据：监听蓝牙数据流，接收设备返回的原始字节流并交给PacketAssembler重组<br>
 * 连接断开时广播断开消息
 */
public final class BluetoothConnectionThread extends Thread implements DeviceLink, PacketListener {
    private Context appContext;
    private BluetoothDevice device;
    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private int bytesRead;
    private byte[] readBuffer;
    private DataDispatcher dispatcher;

    private PacketAssembler assembler;

    public BluetoothConnectionThread(Context context, BluetoothDevice device, BluetoothSocket socket) throws IOException {
        this.device = null;
        this.socket = null;
        this.inputStream = null;
        this.outputStream = null;
        this.appContext = context;
        this.device = device;
        this.socket = socket;
        this.inputStream = this.socket.getInputStream();
        this.outputStream = this.socket.getOutputStream();
        this.dispatcher = new ListenerRegistry();
        this.readBuffer = new byte[256];
        this.assembler = new PacketAssembler();
        // Must be set before run() starts, since feed calls the listener on every complete frame.
        this.assembler.setListener(this);
    }

    @Override
    public final void run() {
        while (true) {
            try {
                // A return of -1 is turned into an IOException so end of stream and socket errors
                // share one disconnect path; close() also makes this blocked read fail, so closing
                // ends the thread with a disconnect broadcast.
                bytesRead = inputStream.read(readBuffer);
                if (bytesRead < 0) {
                    throw new IOException("end of stream");
                }
                if (bytesRead > 0) {
                    assembler.feed(readBuffer, bytesRead);
                }
            } catch (IOException e) {
                Intent intent = new Intent(Hs4sControl.MSG_HS4S_DISCONNECT);
                intent.putExtra(Hs4sControl.MSG_HS4S_MAC, this.device.getAddress().replace(":", ""));
                appContext.sendBroadcast(intent);
                return;
            }
        }
    }

    @Override
    public final void send(byte[] bytes) {
        try {
            this.outputStream.write(bytes);
            this.outputStream.flush();
        } catch (IOException e) {
            // A write error is only printed and raises no disconnect broadcast.
            e.printStackTrace();
        }
    }

    @Override
    public final void onReceive(byte[] data) {
        // Passes the unsigned bytes at index 5 and index 2 of the reassembled frame, plus the
        // frame itself.
        this.dispatcher.onDataReceived(data[5] & 255, data[2] & 255, data);
    }

    @Override
    public final void close() {
        try {
            this.inputStream.close();
            this.outputStream.close();
            this.socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void setListener(MessageListener listener) {
        this.dispatcher.addListener(listener);
    }
}
