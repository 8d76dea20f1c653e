/*
 * Starts an authorization request through the control unless its isRequesting flag is set.
 * BPMessageHandler clears that flag on every message code except 33.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import android.content.Context;

final class ConnectIfIdleTask implements Runnable 
{
	private final String clientSecret;
	private final String clientId;
	private final Context context;
	final BPControl control;
	
	ConnectIfIdleTask(BPControl control, Context context, String clientId, String clientSecret)
	{
		this.control = control;
		this.context = context;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	@Override
	public final void run() 
	{
		if (control.isRequesting) {
			return;
		}
		control.requestAuthorization(context, clientId, clientSecret);
	}
};
