/*
 * Contract for registering MessageListeners and handing them received channel data.
 */
package com.brivaza.android.sdk.hs.bluetooth;

/**
 * 数据传输中心接口
 *
 */
public interface DataDispatcher {
    public void onDataReceived(int channel, int code, byte[] data);

    public void addListener(MessageListener listener);
}
