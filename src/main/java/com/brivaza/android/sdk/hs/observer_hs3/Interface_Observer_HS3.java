package com.brivaza.android.sdk.hs.observer_hs3;

/**
 * HS3 秤回调接口
 * 
 */
public abstract interface Interface_Observer_HS3 {

	/**
	 * 回调用户状态
	 * 
	 * @param paramInt
	 */
	public abstract void msgUserStatus(int paramInt);

	/**
	 * 回调连接设备状态
	 * 
	 * @param isFlag
	 *          true 连接成功，false 连接失败
	 */
	public abstract void msgConnectResult(boolean isFlag);

	/**
	 * 回调离线数据。
	 * 
	 * @param paramString
	 */
	public abstract void msgoffLineData(String paramString);

	/**
	 * 回调错误信息
	 * 
	 * @param paramInt
	 */
	public abstract void msgError(int paramInt);

	/**
	 * 返回测量结果
	 * 
	 * @param paramString
	 */
	public abstract void msgResult(String paramString);
}
