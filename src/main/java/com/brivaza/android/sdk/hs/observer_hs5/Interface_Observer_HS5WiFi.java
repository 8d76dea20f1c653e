package com.brivaza.android.sdk.hs.observer_hs5;

/**
 * HS5 WiFi 秤的接口回调
 * 
 */
public abstract interface Interface_Observer_HS5WiFi {

	/**
	 * 回调用户状态
	 * 
	 * @param paramInt
	 *          用户状态
	 */
	public void msgUserStatus(int paramInt);

	/**
	 * 回调连接设备状态
	 * 
	 * @param paramInt
	 *          设备状态码
	 */
	public void msgConnectStatus(int paramInt);

	/**
	 * 当前体重回调
	 * 
	 * @param paramFloat
	 *          当前体重
	 */
	public void msgRealWeight(float paramFloat);

	/**
	 * 稳定体重回调
	 * 
	 * @param paramFloat
	 *          稳定体重
	 */
	public void msgStabWeight(float paramFloat);

	/**
	 * 回调结果
	 * 
	 * @param paramString
	 * 
	 */
	public void msgResult(String paramString);

	/**
	 * 回调离线数据
	 * 
	 * @param paramString
	 */
	public void msgOfflineData(String paramString);
}
