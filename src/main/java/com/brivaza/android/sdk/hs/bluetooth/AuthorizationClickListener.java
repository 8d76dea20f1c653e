/*
 * Starts the login step when OK is pressed on the authorization dialog: the two keys and the
 * scale's MAC address captured by the dialog thread go to a new AuthorizationThread, which reaches
 * the control back through this listener's parent field.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 基础信息对话框确认点击回调
 * 
 */
final class AuthorizationClickListener implements DialogInterface.OnClickListener {
    
	AuthorizationClickListener(AuthorizationDialogThread parent, Context c, String keyOne, String keyTwo, String mac) {

		this.parent = parent;
		// context
		this.context = c;
		this.keyOne = keyOne;
		this.keyTwo = keyTwo;
		// 秤的MAC地址
		this.keyThree = mac;
	}

	public final void onClick(DialogInterface dialog, int id) {
		// 开始登录
		new AuthorizationThread(this, this.context, this.keyOne, this.keyTwo, this.keyThree).start();
	}

	// parent
	final AuthorizationDialogThread parent;
	// context
	private final Context context;
	private final String keyOne;
	private final String keyTwo;
	// MAC 地址
	private final String keyThree;
	
}
