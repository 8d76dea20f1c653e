/*
 * Handles the OK button of the authorization dialog. It fetches a request code, runs
 * AccountStore.authorize with the client credentials and the token captured by the dialog thread,
 * and posts the result to the control's uiHandler. Any exception from either call is posted as
 * code 8 instead.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.auth.AuthInfoFetcher;

final class AuthDialogOkListener implements DialogInterface.OnClickListener
{
	final AuthInfoDialogThread owner;
	private final String clientId;
	private final String clientSecret;
	private final String token;
	
	AuthDialogOkListener(AuthInfoDialogThread owner, String clientId, String clientSecret, String token)
	{
		this.owner = owner;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.token = token;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) 
	{
		Message msg;
		AuthInfoFetcher authInfoFetcher = new AuthInfoFetcher(this.owner.control.context);
		String requestCode = null;
		try
		{
			// If getToken throws, authorize never runs and the catch below posts code 8.
			requestCode = authInfoFetcher.getToken();
			int result = AccountStore.authorize(this.owner.control.context, clientId, clientSecret, token, "OpenApiBP", requestCode);
			msg = new Message();
			// The authorize result is sent unchanged as the message code, so the receiving
			// handler's switch picks the outcome from it.
			msg.what = result;
			// as the first check's message: apiName names the stored flag, the rest serve another 33
			msg.obj = this.owner.control.context;
			Bundle bundle = new Bundle();
			bundle.putString("clientID", clientId);
			bundle.putString("clientSecret", clientSecret);
			bundle.putString("apiName", "OpenApiBP");
			msg.setData(bundle);
			this.owner.control.uiHandler.sendMessage(msg);
			return;
		}
		catch (Exception e)
		{
			msg = new Message();
			msg.what = 8;
			this.owner.control.uiHandler.sendMessage(msg);
			return;
		}
	}
}
