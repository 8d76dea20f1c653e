package com.brivaza.android.sdk.bg.observer;

/**
 * BG connection and headset events. BG_CommManager calls the BG5 ones with the colon-free MAC and
 * the type "BG5"; HeadsetPlugReceiver calls the headset ones.
 */
public interface Interface_Observer_BGCoomMsg {
	/**
	 * 连接成功的回调
	 */
	public void msgDeviceConnect_Bg(String mac, String devType);

	/**
	 * 连接断开的回调
	 */
	public void msgDeviceDisconnect_Bg(String mac, String devType);

	/**
	 * 耳机插入
	 */
	public void msgHeadsetPluIn();

	/**
	 * 耳机拔出
	 */
	public void msgHeadsetPullOut();
}
