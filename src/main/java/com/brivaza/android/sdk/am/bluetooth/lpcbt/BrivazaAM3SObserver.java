/*
 * Lists the results AM3SControl reports. Boolean callbacks give write outcomes, int callbacks give
 * decoded values, and String callbacks give JSON built from device replies.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Callbacks from AM3SControl. msgUserStatus_AM3s receives the authentication code, 1 to 8. The
 * String callbacks carry JSON.
 */
public interface BrivazaAM3SObserver {

	/**
	 * The same 1 to 8 codes as the AM3 observer's user status.
	 */
	public void msgUserStatus_AM3s(int status);

	public void msgUserId_AM3s(int userId);

	public void msgReset_AM3s(boolean isOk);

	public void msgMode_AM3s(boolean isOk);

	public void msgSetUserId_AM3s(boolean isOk);

	public void msgSetUserInfo_AM3s(boolean isOk);

	public void msgSetAlarmClock_AM3s(boolean isOk);

	public void msgDeleteAlarmClock_AM3s(boolean isOk);

	public void msgSetRemind_AM3s(boolean isOk);

	public void msgRandom_AM3s(boolean isOk);

	public void msgSetHour_AM3s(boolean isOk);

	/**
	 * Carries an int value where the set call reports only success.
	 */
	public void msgHour_AM3s(int hourMode);

	public void msgUserinfo_AM3s(String data);

	public void msgStateInfo_AM3s(String data);

	public void msgRealData_AM3s(String data);

	public void msgAlarmInfo_AM3s(String data);

	public void msgRemindInfo_AM3s(String data);

	public void msgStageReportData_AM3s(String data);

	public void msgAlarmId_AM3s(int[] alarmIds);

	/**
	 * ActivityUploadTask calls this with the JSON of one parsed record before that record's
	 * entries are stored.
	 */
	public void msgActivityData_AM3s(String data);

	public void msgSleepData_AM3s(String data);

}
