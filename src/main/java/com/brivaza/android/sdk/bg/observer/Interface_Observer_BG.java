package com.brivaza.android.sdk.bg.observer;

/**
 * Callbacks for blood-glucose meter events (BG1 and BG5), delivered through Subject_BG to its
 * single attached observer.
 */
public interface Interface_Observer_BG {

	//设备就绪
	public void msgDeviceReady();

	//检测状态
	public void msgUserStatus(int status);

	//错误信息
	public void msgError(int errMsg);

	//试纸插入
	public void msgStripIn();

	//获取血液
	public void msgGetBlood();

	//测量结果
	public void msgResult(int result);

	//试纸拔出
	public void msgStripOut();

	//设备关闭
	public void msgPowerOff();
}
