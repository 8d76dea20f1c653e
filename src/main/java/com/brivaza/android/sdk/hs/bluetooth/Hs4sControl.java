/*
 * Per-device controller for an HS4S device that allows measurement only after account
 * authorization. connect stores the account and measurement parameters in the Hs4sDeviceHandler,
 * then verify starts a background thread; verifyAccount checks authorization and broadcasts the
 * outcome as an Intent whose extra carries the result code. The package-private flags verifying
 * and identified, plus broadcastIntent, are shared with the dialog and task classes that finish
 * verification on other threads.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brivaza.android.sdk.auth.AccountStore;

public class Hs4sControl {
	// bluetooth internal message

	public static String MSG_HS4S_MAC = "com.hs4s.mac";
	public static String MSG_HS4S_CONNECTED = "com.hs4s.connected";
	public static String MSG_HS4S_DISCONNECT = "com.hs4s.disconnect";
	public static String MSG_HS4S_USER_DATA = "com.hs4s.user.data";
	public static String MSG_HS4S_USER_DATA_EXTRA = "com.hs4s.user.data.extra";
	
	public static String MSG_HS4S_REALTIME_DATA = "com.hs4s.realtime.data";
	public static String MSG_HS4S_REALTIME_DATA_EXTRA = "com.hs4s.realtime.data.extra";
	public static String MSG_HS4S_RESULT_DATA = "com.hs4s.result.data";
	public static String MSG_HS4S_RESULT_DATA_EXTRA = "com.hs4s.result.data.extra";
	public static String MSG_HS4S_OFFLINE_DATA = "com.hs4s.offline.data";
	public static String MSG_HS4S_OFFLINE_DATA_EXTRA = "com.hs4s.offline.data.extra";
	
	protected Context context; 
	protected Hs4sDeviceHandler protocol;
	private DeviceLink link;

	/**
	 * Set true when verifyAccount starts and reset by VerifyCancelListener and VerifyTask.
	 */
	boolean verifying = false;
	
	/**用户是否验证成功*/
	boolean identified = false;
	
	Context appContext;
	String accountId;
	Intent broadcastIntent;
	
	public Hs4sControl(DeviceLink link, Context context,BluetoothDevice device) {
		this.context = context;
		
		this.link = link;
		protocol = new Hs4sDeviceHandler(link,context,device,this);
	}

	/**
	 * 开始测量
	 */
	public void startMeasure() {
		// Mode 1 here and mode 2 in getOfflineData; both calls are silently skipped until
		// verification marks the user identified.
		if (identified) {
			protocol.startMeasure(1);
		}
	}
	
	/**
	 * 获得离线数据
	 */
	public void getOfflineData() {
		if (identified) {
			protocol.startMeasure(2);
		}
	}

	/**
	 * 断开与设备的连接
	 */
	public void disconnect() {
		link.close();

	}
	
	/**
	 * Must run before verify, because verifyAccount reads the appContext and accountId set here;
	 * the measurement parameters always pass a fixed 10000 as the second argument.
	 */
	public void connect(Context ctx, String accountId, String appId, String appSecret, int height) {
		this.appContext = ctx;
		this.accountId = accountId;
		
		// 设置本地USER
		protocol.setMeasureParams(height, 10000);
		protocol.setUserName(this.accountId);
		
		verify(appId, appSecret);
	}
	
	public void verify(final String appId, final String appSecret) {
		Thread thread = new Thread(new Hs4sDelayedAction(this, appId, appSecret));
		thread.start();
	}

	// 校验用户授权并广播结果
	void verifyAccount(String appId, String appSecret) {
		verifying = true;
		String[] apiNames = {"OpenApiWeight"};
		String userName = this.accountId;
		int result = new AccountStore().checkAuthorization(appContext, apiNames, appId, appSecret, userName);
		// Codes 1 to 3 persist an identified flag under key IsIdentifedOpenApiWeight and set
		// identified; 4 sets identified without persisting; 5 to 8 are only broadcast; 33 starts
		// an authorization dialog thread and broadcasts nothing yet; any other code does nothing.
		switch (result) {
		case 1:
		case 2:
		case 3:
			SharedPreferences.Editor editor = appContext.getSharedPreferences("noNetWorkTime", 0).edit();
			editor.putBoolean("IsIdentifed" + apiNames[0], true);
			editor.commit();
			identified = true;
			// Code 2 also starts a user info sync thread for this account.
			if (result == 2) {
				new Hs4sUserInfoSyncThread(this, appContext, userName).start();
			}
			broadcastIntent = new Intent(MSG_HS4S_USER_DATA);
			broadcastIntent.putExtra(MSG_HS4S_USER_DATA_EXTRA, result);
			context.sendBroadcast(broadcastIntent);
			break;
		case 4:
			identified = true;
			broadcastIntent = new Intent(MSG_HS4S_USER_DATA);
			broadcastIntent.putExtra(MSG_HS4S_USER_DATA_EXTRA, 4);
			context.sendBroadcast(broadcastIntent);
			break;
		case 5:
		case 6:
		case 7:
		case 8:
			broadcastIntent = new Intent(MSG_HS4S_USER_DATA);
			broadcastIntent.putExtra(MSG_HS4S_USER_DATA_EXTRA, result);
			context.sendBroadcast(broadcastIntent);
			break;
		case 33:
			new Hs4sAuthDialogThread(this, appContext, appId, appSecret).start();
			break;
		default:
			break;
		}
	}
}
