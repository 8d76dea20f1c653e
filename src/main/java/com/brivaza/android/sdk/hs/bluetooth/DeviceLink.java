package com.brivaza.android.sdk.hs.bluetooth;

/**
 * 硬件设备连接接口
 */
public interface DeviceLink {
    /**
     * 发送数据
     */
    void send(byte[] data);

    /**
     * 关闭连接
     */
    void close();

    /**
     * 注册消息监听器
     */
    void setListener(MessageListener listener);
}
