/*
 * Each dialog cancel builds a fresh Message whose what is 7 and sends it through the handler of
 * owner.manager.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.content.DialogInterface;
import android.os.Message;

/**
 * 对话框取消时向管理类发送消息 7
 */
final class CancelMessageListener implements DialogInterface.OnCancelListener {
	final AuthDialogThread owner;

	CancelMessageListener(AuthDialogThread owner) {
		this.owner = owner;
	}

	public final void onCancel(DialogInterface dialog) {
		Message message = new Message();
		message.what = 7;
		this.owner.manager.handler.sendMessage(message);
	}
}
