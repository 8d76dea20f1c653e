/*
 * Callbacks through which the device controller passes status codes, battery level and readings as
 * text.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

public interface BrivazaPO3Observer {

	public void msgUserStatus(int status);

	public void msgBattery(int data);

	public void msgHistroyData(String data);

	public void msgRealtimeData(String data);

	public void msgResultData(String data);

}
