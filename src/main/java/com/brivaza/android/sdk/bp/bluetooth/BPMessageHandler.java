package com.brivaza.android.sdk.bp.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivaza.android.sdk.util.UserIdentifier;

/**处理身份确认、授权结果等消息 */
final class BPMessageHandler extends Handler 
{
	final BPControl bpControl;
	
	/**
	 * Built with the no-argument Handler constructor, so messages run on the Looper of the thread
	 * that created it.
	 */
	BPMessageHandler(BPControl bpControl) 
	{
		this.bpControl = bpControl;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		UserIdentifier userIdentify;
		// msg.what 1–8 is passed on unchanged as the user status. AccountStore.authorize's result
		// is sent as msg.what, so it picks the case here. Unknown codes only reach super.
		// Any final status (all but 33) ends the request, so a later start runs again.
		if (msg.what != 33) bpControl.isRequesting = false;
		switch (msg.what)
		{
		case 1: {
			Bundle bundle = msg.getData();
			// 记录该应用已确认身份
			String apiName = bundle.getString("apiName");
			SharedPreferences mSharedPreferences = bpControl.context.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			// commit() writes synchronously, so the flag is stored before observers are told.
			mEditor.putBoolean("IsIdentifed" + apiName, true);
			mEditor.commit();
			bpControl.controlSubject.notifyObserverUserStatus(1);	
			// Cases 1–4 send this same fixed command after notifying. Cases 5–8 send nothing.
			bpControl.writeProtocol((byte) 0, false, (byte) 0x4b, (byte) 0x02,(byte) 0x09, (byte) 0x01, (byte) 0x0B, (byte) 0x4f);
		}break;
		case 2: {
			Bundle bundle = msg.getData();
			// 记录该应用已确认身份
			String apiName = bundle.getString("apiName");
			SharedPreferences mSharedPreferences = bpControl.context
					.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putBoolean("IsIdentifed" + apiName, true);
			mEditor.commit();
			// Only status 2 also calls identify for the current userId.
			userIdentify = new UserIdentifier(
					bpControl.context, bpControl.userId);
			userIdentify.identify();// 身份已确认
			bpControl.controlSubject.notifyObserverUserStatus(2);
			bpControl.writeProtocol((byte) 0, false, (byte) 0x4b, (byte) 0x02,(byte) 0x09, (byte) 0x01, (byte) 0x0B, (byte) 0x4f);
		}break;
		case 3: {
			Bundle bundle = msg.getData();
			// 记录该应用已确认身份
			String apiName = bundle.getString("apiName");
			SharedPreferences mSharedPreferences = bpControl.context
					.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putBoolean("IsIdentifed" + apiName, true);
			mEditor.commit();
			bpControl.controlSubject
					.notifyObserverUserStatus(3);
			bpControl.writeProtocol((byte) 0, false, (byte) 0x4b, (byte) 0x02,(byte) 0x09, (byte) 0x01, (byte) 0x0B, (byte) 0x4f);

		}break;
		case 33: { // 登录及授权
			Bundle bundle = msg.getData();
			String strClientID = bundle.getString("clientID");
			String strClientSecret = bundle.getString("clientSecret");
			// msg.obj must be a Context, or the cast throws.
			bpControl.authAndLogin((Context) msg.obj, strClientID, strClientSecret);
		}break; 
		// Status 4 sends the command without storing the identity flag.
		case 4:
			bpControl.controlSubject.notifyObserverUserStatus(4);
			
			bpControl.writeProtocol((byte) 0, false, (byte) 0x4b, (byte) 0x02,(byte) 0x09, (byte) 0x01, (byte) 0x0B, (byte) 0x4f);
			break;
		case 5:
			bpControl.controlSubject.notifyObserverUserStatus(5);
			break;
		case 6:
			bpControl.controlSubject.notifyObserverUserStatus(6);
			break;
		case 7: // 用户取消授权对话框
			bpControl.controlSubject.notifyObserverUserStatus(7);
			break;
		case 8: // 获取授权信息或授权请求出错
			bpControl.controlSubject.notifyObserverUserStatus(8);
			break;
		}
		super.handleMessage(msg);
	}
	
}
