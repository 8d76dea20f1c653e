/*
 * Callback through which PacketAssembler delivers each complete frame.
 */
package com.brivaza.android.sdk.hs.bluetooth;

/**
 * 数据包接收监听器<br>
 * 功能：当一个完整的数据包接收完毕后，通知监听器<br>
 * 调用方：PacketAssembler
 */
public interface PacketListener {
    void onReceive(byte[] packet);
}
