/*
 * Lists the results AM3Control reports. Boolean callbacks say whether a write command succeeded,
 * int callbacks carry decoded values, and String callbacks carry JSON built from device replies.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Callbacks from AM3Control. msgUserStatus_AM3 receives the authentication code, 1 to 8. The
 * String callbacks carry JSON.
 */
public interface BrivazaAM3Observer {

	/**
	 * AuthRetryThread reports 8 on a failed fetch or authorize and 7 on cancel. On OK it reports
	 * authorize's own value, and values 1 to 3 mark the control authorized.
	 */
	public void msgUserStatus_AM3(int status);

	public void msgUserId_AM3(int userId);

	public void msgReset_AM3(boolean isOk);

	public void msgSetMode_AM3(boolean isOk);

	public void msgSetUserId_AM3(boolean isOk);

	public void msgSetUserInfo_AM3(boolean isOk);

	public void msgSetAlarmClock_AM3(boolean isOk);

	public void msgDeleteAlarmClock_AM3(boolean isOk);

	public void msgSetRemind_AM3(boolean isOk);

	public void msgUserinfo_AM3(String data);

	public void msgStateInfo_AM3(String data);

	public void msgRealData_AM3(String data);

	public void msgAlarmInfo_AM3(String data);

	public void msgRemindInfo_AM3(String data);

	/**
	 * The ids are those read by the A6 alarm-list request.
	 */
	public void msgAlarmId_AM3(int[] alarmIds);

	public void msgActivityData_AM3(String data);

	public void msgSleepData_AM3(String data);

}
