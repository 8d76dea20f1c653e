package com.brivaza.android.sdk.hs.bluetooth;

import android.content.Context;
import android.content.DialogInterface;

/**
 * OK starts authorization on a new thread, using the account id captured when the dialog was built.
 */
final class Hs4sAuthDialogClickListener implements DialogInterface.OnClickListener {
	
	final Hs4sAuthDialogThread owner;
	private final Context context;
	private final String clientId;
	private final String clientSecret;
	private final String hostName;
	
	Hs4sAuthDialogClickListener(Hs4sAuthDialogThread parent,
			Context ctx, String cId,String cS,String source) {
		owner = parent;
		context = ctx;
		clientId = cId;
		clientSecret = cS;
		hostName = source;
	}

	public void onClick(DialogInterface dialog, int which) {
		VerifyTask thread = new VerifyTask(
				this, context, clientId, clientSecret, hostName);
		thread.start();
	}

}
