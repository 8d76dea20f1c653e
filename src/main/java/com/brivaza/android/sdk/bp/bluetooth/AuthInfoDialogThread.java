/*
 * Runs the authorization prompt on its own thread. It fetches the authorization info for the
 * client credentials and builds the dialog text from the info's header and its name/value items.
 * It then shows a dialog whose OK and cancel listeners post results to the control's uiHandler. A
 * failed fetch posts code 8 and ends the thread before any Looper exists.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;

import com.brivaza.android.sdk.auth.AuthInfoFetcher;
import com.brivaza.android.sdk.auth.AuthInfoResult;
import com.brivaza.android.sdk.auth.AuthItem;

import java.util.ArrayList;

/**授权线程 */
final class AuthInfoDialogThread extends Thread
{
	private final String clientSecret;
	private final String clientId;
	private final Context context;
	final BPControl control;
	
	AuthInfoDialogThread(BPControl control,String clientId,String clientSecret, Context context)
	{
		this.control = control;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.context =context;
		
	}
	@Override
	public final void run() 
	{
		String dialogString;
		// The control's userId is read once here and given to the OK listener as the token for
		// authorize.
		String token =control.userId;
		String str3 = ""; // dialog内容
		AuthInfoFetcher authFetcher = new AuthInfoFetcher(control.context);
		AuthInfoResult authInfo = null;
		ArrayList<AuthItem> lcAuth;
		try 
		{
			authInfo = authFetcher.fetchAuthInfo(clientId, clientSecret);
			lcAuth = authInfo.getItems();
			if (lcAuth != null && lcAuth.size() > 0) {
				AuthItem item;
				for (int i = 0; i < lcAuth.size(); i++) {
					item = (AuthItem) lcAuth.get(i);
					// Each item adds its name, a colon and newline, then its value and newline.
					// For example, name A with value 1 gives "A:\n1\n". A null or empty list
					// leaves the text empty.
					str3 = str3 + item.getName() + ":\n" + item.getValue() + "\n";
				}
			}
			dialogString = authInfo.getHeader()+"Authorization : \n" + str3;
		} 
		catch (Exception e) 
		{
			Message msg = new Message();
			msg.what = 8;
			control.uiHandler.sendMessage(msg);
			return;
		}
		// The dialog and its callbacks need a Looper on this thread. loop() then blocks here and
		// runs the OK and cancel handlers on this thread, until the dialog's dismissal quits it.
		Looper.prepare();
		AlertDialog.Builder msgDialog = new AlertDialog.Builder(context);
		msgDialog.setTitle(authInfo.getTitle()).setMessage(dialogString)
				.setPositiveButton("OK", new AuthDialogOkListener(this, clientId, clientSecret, token))
				.setOnCancelListener(new AuthDialogCancelListener(this))
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) { Looper.myLooper().quit(); }
				})
				.show();
		Looper.loop();
	}
}
