/*
 * Fetches authorization info on a background thread and shows it in a dialog from that same
 * thread. The items are joined as name and value lines below the result's header, and the OK
 * listener starts verification with the account id captured when run began. If the fetch throws,
 * user data 8 is broadcast, control.verifying is cleared and no dialog is shown. Otherwise the
 * thread prepares its own Looper, shows the dialog, and loops until dismissal quits it.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.brivaza.android.sdk.auth.AuthInfoFetcher;
import com.brivaza.android.sdk.auth.AuthInfoResult;
import com.brivaza.android.sdk.auth.AuthItem;

import java.util.ArrayList;

final class Hs4sAuthDialogThread extends Thread {
   final Hs4sControl control;
   private final Context context;
   private final String clientId;
   private final String clientSecret;
   
   Hs4sAuthDialogThread(Hs4sControl parent ,Context ctx, String cId,String cS) {
	 control = parent;
	 context = ctx;
	 clientId = cId;
	 clientSecret = cS;
}

public final void run() {
    AuthInfoResult list = null;
    String ret = "";
    // Read once here, so a later change to control.accountId does not reach this dialog's OK
    // action.
    String source = control.accountId;

    AuthInfoFetcher fetcher = new AuthInfoFetcher(context);
    try {

        list = fetcher.fetchAuthInfo(clientId, clientSecret);
        ArrayList<AuthItem> items = list.getItems();
        if ((items != null) && (items.size() > 0)) {
            for (int i = 0; i < items.size(); ++i) {
                AuthItem item = (AuthItem) items.get(i);
                ret = ret + item.getName() + ":\n" + item.getValue() + "\n";
            }
        }
        // Two items (a,1) and (b,2) give the header, then "Authorization : \na:\n1\nb:\n2\n".
        ret = list.getHeader() + "Authorization : \n" + ret;
    }
    catch (Exception e) {
        control.broadcastIntent = new Intent(Hs4sControl.MSG_HS4S_USER_DATA);
        control.broadcastIntent.putExtra(Hs4sControl.MSG_HS4S_USER_DATA_EXTRA, 8);
        control.context.sendBroadcast(control.broadcastIntent);
    }

    // no dialog when the authorization info could not be fetched
    if (list == null) {
        control.verifying = false;
        return;
    }

    Looper.prepare();

    new AlertDialog.Builder(context)
        .setTitle(list.getTitle())
        .setMessage(ret)
        .setPositiveButton("OK", new Hs4sAuthDialogClickListener(this,context,clientId,clientSecret,source))
        .setOnCancelListener(new VerifyCancelListener(this))
        .setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // Quitting lets Looper.loop return, which ends run and the thread.
                Looper.myLooper().quit();
            }
        })
        .show();

    // Blocks this thread so it can deliver the dialog's events, until the dialog is dismissed.
    Looper.loop();
}
}
