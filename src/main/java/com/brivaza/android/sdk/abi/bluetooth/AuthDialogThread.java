/*
 * Fetches authorization details on a worker thread and shows them in an AlertDialog. The dialog's
 * OK button is handled by DialogClickListener and a cancel by CancelMessageListener. run() builds
 * the dialog text from the fetched header and from each item's name and value. If fetching throws,
 * status 8 is posted to the manager's handler. Because the dialog is built off the main thread,
 * run() prepares a Looper for this thread first and then loops on it.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.brivaza.android.sdk.auth.AuthInfoFetcher;
import com.brivaza.android.sdk.auth.AuthInfoResult;
import com.brivaza.android.sdk.auth.AuthItem;

import java.util.ArrayList;

final class AuthDialogThread extends Thread {
    final BloodPressureDevice manager;
    final Context context;
    private final String clientId;
    private final String clientSecret;


    AuthDialogThread(BloodPressureDevice devoceManager, String cid, String csct,
            Context ctx) {
        this.manager = devoceManager;
        this.clientId = cid;
        this.clientSecret = csct;
        this.context = ctx;
    }

    @Override
    public final void run() {
        // Despite its name, this holds manager.accountKey rather than clientId;
        // DialogClickListener receives it as its apiName argument.
        String client_id = this.manager.accountKey;
        AuthInfoFetcher listingclient = new AuthInfoFetcher(this.manager.context);
        AuthInfoResult authorizationinfo = null;
        String permission = "";

        try {
            authorizationinfo =
                    listingclient.fetchAuthInfo(this.clientId, this.clientSecret);
            ArrayList permissions = authorizationinfo.getItems();
            if ((permissions != null) && (permissions.size() > 0)) {
                for (int ni = 0; ni < permissions.size(); ni++) {
                    AuthItem authinfo =
                            (AuthItem) permissions.get(ni);
                    // Each item adds its name and value on separate lines, so items (a,1) and
                    // (b,2) build "a:\n1\nb:\n2\n".
                    permission =
                            permission + authinfo.getName() + ":\n" + authinfo.getValue()
                                    + "\n";

                }
            }
            // The header is placed first, then an "Authorization : " line, then the item lines
            // built above.
            permission = authorizationinfo.getHeader() + "Authorization : \n" + permission;

        } catch (Exception e) {
            // After status 8 is posted, run() does not return here; the null check below ends it
            // when nothing was fetched.
            Message msg = new Message();
            msg.what = 8;
            this.manager.handler.sendMessage(msg);
        }

        // Nothing to show when the authorization could not be fetched
        if (authorizationinfo == null) {
            return;
        }

        // Creating the dialog needs a Looper on the current thread, so prepare() must run before
        // the Builder; loop() then blocks this thread while it dispatches the dialog's events.
        Looper.prepare();
        new AlertDialog.Builder(this.context)
                .setTitle(authorizationinfo.getTitle())
                .setMessage(permission)
                .setPositiveButton("OK",
                        new DialogClickListener(this, this.clientId, this.clientSecret,
                                client_id)).setOnCancelListener(new CancelMessageListener(this)).show();

        Looper.loop();


    }

}
