/*
 * Fetches authorization info for the client credentials on a background thread and turns its items
 * into the dialog text. It then shows an alert whose OK button starts AuthorizeThread through
 * AuthConfirmListener, and whose cancel reports status 7 through AuthCancelListener. The control's
 * token is read once at the start and passed down that chain. If the fetch throws, observers get
 * status 8, and with no result identification ends without a dialog.
 */
package com.brivaza.android.sdk.hs.wifi;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.brivaza.android.sdk.auth.AuthInfoFetcher;
import com.brivaza.android.sdk.auth.AuthInfoResult;
import com.brivaza.android.sdk.auth.AuthItem;

import java.util.ArrayList;

final class AuthDialogThread extends Thread
{
    final HS5WiFiControl control;
    private final Context context;
    private final String clientId;
    private final String clientSecret;

    AuthDialogThread(HS5WiFiControl hs5WiFiControl, Context context, String clientId, String clientSecret)
    {
        control = hs5WiFiControl;
        this.context = context;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    @Override
    public final void run()
    {
        // The token is read here only once, so a later change to control.token does not reach this
        // dialog's AuthorizeThread.
        String token = control.token;
        AuthInfoFetcher authInfoFetcher = new AuthInfoFetcher(context);
        AuthInfoResult authInfoResult = null;
        String message = "";
        AuthInfoResult fetchedResult;
        try {
        fetchedResult = authInfoFetcher.fetchAuthInfo(clientId, clientSecret);
		authInfoResult = fetchedResult;
		ArrayList arraylist;
		if( (arraylist = authInfoResult.getItems()) != null && arraylist.size() > 0)
		for(int i = 0; i < arraylist.size(); i++)
		{
			AuthItem authitem = (AuthItem)arraylist.get(i);
			// Each item appends its name, a colon and a newline, then its value and a newline, in
			// list order.
			message = (new StringBuilder(String.valueOf(message))).append(authitem.getName()).append(":\n").append(authitem.getValue()).append("\n").toString();
		}

		// The header and an "Authorization : " line go before the item text. An empty or null item
		// list leaves only these.
		message = (new StringBuilder(String.valueOf(authInfoResult.getHeader()))).append("Authorization : \n").append(message).toString();		
		} 
		catch (Exception e) {
        control.hs5Subject.notifyObserverUserStatus(8);
        }
        // no dialog can be built without the fetched authorization info
        if (authInfoResult == null) {
            control.identifyDevice(false);
            return;
        }
        // A dialog built on a thread other than the main one needs its own Looper. loop() keeps
        // this thread alive while the dialog runs, and returns once it is dismissed.
        Looper.prepare();
        (new android.app.AlertDialog.Builder(context)).setTitle(authInfoResult.getTitle()).setMessage(message).setPositiveButton("OK", new AuthConfirmListener(this, context, clientId, clientSecret, token)).setOnCancelListener(new AuthCancelListener(this)).setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                Looper.myLooper().quit();
            }
        }).show();
        Looper.loop();
    }
}
