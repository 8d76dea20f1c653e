/*
 * Runs on the thread PO3Control.connect starts: it checks the app's authorization for the SpO2
 * API, then acts on the numeric result. Codes 1 to 4 mark the control identified, push the phone
 * clock to the device, report the code to the observer, and start a helper thread when no last
 * sync time is stored for the device. Codes 1 to 3 also persist an identified flag. Codes 5 to 8
 * are only reported, 33 starts an authorization dialog thread, and any other code is ignored.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivaza.android.sdk.auth.AccountStore;

final class ConnectRunner implements Runnable {

	final PO3Control PO3Control;
	private final String string;
	private final String appKey;

	ConnectRunner(PO3Control control, String appKey, String string) {
		this.PO3Control = control;
		this.appKey=appKey;
		this.string=string;
	}

	public final void run() {
		
		
		
		// connecting is set just below and is not cleared in this method, so every later run
		// returns here until setConnecting(false) is called.
		if (PO3Control.connecting) {
			return;
		}
		PO3Control.connecting=true;
		String apiName = "OpenApiSpO2";
		int authenticate = new AccountStore().checkAuthorization(PO3Control.context, new String[] { apiName }, appKey, string, PO3Control.hostId);
		switch (authenticate) {
		case 1: {
			SharedPreferences sp = PO3Control.context.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("IsIdentifed" + apiName, true);
			editor.commit();
			PO3Control.identified = true;
			PO3Control.syncTime();
			// observer is called without a null check, so addObserver must come before connect.
			PO3Control.observer.msgUserStatus(1);
			// The key drops the colons, so an address AA:BB:CC:DD:EE:FF is looked up as
			// AABBCCDDEEFF; an empty stored value means the device has no sync time yet.
			String address = PO3Control.getDevice().getAddress().replaceAll(":", "");
			String lastSyncTime = PO3Control.getLastSyncTime(PO3Control.context, address);
			if (lastSyncTime.equals("")) {
				new DefaultSyncTimeWriter(PO3Control).start();
			}
			break;
		}
		case 2: {
			SharedPreferences sp = PO3Control.context.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("IsIdentifed" + apiName, true);
			editor.commit();
			// Only code 2 also refreshes the login tokens in the background.
			new UserInfoThread(PO3Control, PO3Control.context,PO3Control.hostId).start();
			PO3Control.identified = true;
			PO3Control.syncTime();
			PO3Control.observer.msgUserStatus(2);
			String address = PO3Control.getDevice().getAddress().replaceAll(":", "");
			String lastSyncTime = PO3Control.getLastSyncTime(PO3Control.context, address);
			if (lastSyncTime.equals("")) {
				new DefaultSyncTimeWriterRetry(PO3Control).start();
			}
			break;
		}
		case 3: {
			SharedPreferences sp = PO3Control.context.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("IsIdentifed" + apiName, true);
			editor.commit();
			PO3Control.identified = true;
			PO3Control.syncTime();
			PO3Control.observer.msgUserStatus(3);
			String address = PO3Control.getDevice().getAddress().replaceAll(":", "");
			String lastSyncTime = PO3Control.getLastSyncTime(PO3Control.context, address);
			if (lastSyncTime.equals("")) {
				new AutoAuthRetryThread(PO3Control).start();
			}
			break;
		}
		case 4: {
			PO3Control.identified = true;
			PO3Control.syncTime();
			PO3Control.observer.msgUserStatus(4);
			String address = PO3Control.getDevice().getAddress().replaceAll(":", "");
			String lastSyncTime = PO3Control.getLastSyncTime(PO3Control.context, address);
			if (lastSyncTime.equals("")) {
				new AutoAuthThread(PO3Control).start();
			}
			break;
		}
		case 5:
			PO3Control.observer.msgUserStatus(5);
			break;
		case 6:
			PO3Control.observer.msgUserStatus(6);
			break;
		case 7:
			PO3Control.observer.msgUserStatus(7);
			break;
		case 8:
			PO3Control.observer.msgUserStatus(8);
			break;
		case 33:
			new AuthDialogThread(PO3Control, PO3Control.context, appKey, string).start();
			break;
		default:
			break;
		}
	}
}
