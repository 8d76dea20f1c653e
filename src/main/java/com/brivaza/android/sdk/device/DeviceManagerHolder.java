package com.brivaza.android.sdk.device;

/**
 * 内部静态类实现单例模式
 */
final class DeviceManagerHolder {
    /**
     * 体征设备管理器单例实例
     */
    static final DeviceManager instance = new DeviceManager();
}
