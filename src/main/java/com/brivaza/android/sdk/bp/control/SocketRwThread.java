/*
 * Reads from a Bluetooth socket on its own thread. While running is true, it reads into the shared
 * buffer, publishes the byte count in readCount for BpCommand to poll, and passes the buffer to
 * the listener. A read error or end of stream stops the loop, may remove device from
 * BpUsbConnector.deviceMap depending on currentDeviceId, and reports notifyError. write sends and
 * flushes on the caller's thread, and close shuts both streams and the socket.
 */
package com.brivaza.android.sdk.bp.control;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.brivaza.android.sdk.bp.observer_bp3.Subject_BP3_Bytes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 实现对蓝牙Socket数据流的读写
 */
public final class SocketRwThread extends Thread {
    /**
     * 输入流
     */
    private InputStream input;
    /**
     * 输出流
     */
    private OutputStream output;
    /**
     * 已连接的设备
     */
    public BluetoothDevice device;
    /**
     * 蓝牙输入输出Socket
     */
    public BluetoothSocket socket;
    /**
     * 数据接收缓冲
     */
    public byte[] buffer;
    /**
     * 接收数据缓冲区数据长度
     */
    public int readCount;
    /**
     * 一个简单的状态标记.
     * 运行状态为true，非运行状态为false.
     */
    public boolean running;
    /**
     * 蓝牙信息通知监听器
     */
    public Subject_BP3_Bytes listener;


    /**
     * 从积压的接收缓冲区获取数据
     */
    public void run() {
        while (running) {
            try {
                // Each read overwrites buffer from index 0, and readCount holds only this read's
                // count. Nothing accumulates, so a reply split over two reads arrives as two
                // separate counts.
                readCount = input.read(buffer);
                // End of stream is a disconnect, handled as a read error below.
                if (readCount < 0) {
                    throw new IOException("end of stream");
                }
                // The listener gets the whole buffer rather than the count, so bytes past
                // readCount may be left over from earlier reads.
                listener.notifyBytes(buffer);
            } catch (IOException e) {
                //设置运行状态为false.
                running = false;
                //移除设备
                if(BpUsbConnector.currentDeviceId== "BP5") {
                    BpUsbConnector.deviceMap.remove(device);
                }
                if(BpUsbConnector.currentDeviceId== "BP7"){
                    BpUsbConnector.deviceMap.remove(device);
                }
                //通知监听器
                listener.notifyError(device);
            }
        }
    }

    /**
     * 写数据到蓝牙Socket.
     *
     * @param bytes 写入的数据
     */
    public void write(byte[] bytes) {
        try {
            output.write(bytes, 0, bytes.length);
            output.flush();
        } catch (IOException e) {
            listener.notifyError(device);
            e.printStackTrace();
        }
    }

    /**
     * 关闭.<br>
     * 需要关闭输入流，输出流，和Socket.
     */
    public void close() {
        // Each close has its own try, so a failure on one still lets the others close.
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
