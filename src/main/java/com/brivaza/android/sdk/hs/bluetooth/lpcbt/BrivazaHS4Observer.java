package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

/**
 * HS4秤Observer
 */
public interface BrivazaHS4Observer {
	/**
	 * HSType2秤当前数据回调函数
	 * 
	 * @param bodyWeight
	 *            当前体重
	 */
	public void msgCurrentData_HS4(float bodyWeight);

	/**
	 * HSType2秤离线数据回调函数
	 * 
	 * @param offLineJsonString
	 *            离线数据json objects
	 */
	public void msgOffLineData_HS4(String offLineJsonString);

	/**
	 * HsType2秤在线测量(体重)回调函数
	 * 
	 * @param weight
	 *            体重
	 */
	public void msgOnLineData_HS4(float weight);

	/**
	 * 访问user status回调函数
	 * 
	 * @param status
	 */
	public void msgUserStatus(int status);

}
