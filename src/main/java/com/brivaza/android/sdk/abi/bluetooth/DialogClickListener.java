package com.brivaza.android.sdk.abi.bluetooth;

import android.content.DialogInterface;
import android.os.Message;

import com.brivaza.android.sdk.abi.auth.AuthRequester;
import com.brivaza.android.sdk.abi.auth.ListingClient;

/**
 * Registers the client once the authorization dialog is confirmed, reporting the outcome to the
 * manager's handler.
 */
final class DialogClickListener implements DialogInterface.OnClickListener {
    final AuthDialogThread thread;
    private final String clientId;
    private final String clientSecret;
    private final String apiName;


    DialogClickListener(AuthDialogThread thread2, String cid, String csct,
            String apiname) {
        this.thread = thread2;
        this.clientId = cid;
        this.clientSecret = csct;
        this.apiName = apiname;
    }

    public final void onClick(DialogInterface dialog, int which) {
        String token1 = "";
        int status = 0x00;

        ListingClient listingclient2 =
                new ListingClient(this.thread.manager.context);
        try {
            token1 = listingclient2.fetchToken();
            status =
                    AuthRequester.register(this.thread.manager.context, this.clientId, this.clientSecret,
                            this.apiName, "OpenApiBP", token1);
            Message msg = new Message();
            // The int from AuthRequester.register is forwarded unchanged as a status code.
            msg.what = status;
            this.thread.manager.handler.sendMessage(msg);
            return;
        } catch (Exception ex7) {
            // Any failure, either fetching the token or registering, is reported as status 8.
            Message msg = new Message();
            msg.what = 8;
            this.thread.manager.handler.sendMessage(msg);
            return;
        }


    }



}
