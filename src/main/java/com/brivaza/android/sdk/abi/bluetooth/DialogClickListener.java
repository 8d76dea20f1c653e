/*
 * Handles the OK button of the authorization dialog. It fetches a token, passes the credentials,
 * apiName, the fixed name "OpenApiBP" and the token to AccountStore.authorize, and posts the
 * returned int as the message's what to the manager's handler. The message carries the dialog
 * thread's Context as obj and a bundle of client details, which StatusHandler reads for codes 1–3
 * and 33. An exception from either call posts 8 instead.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.auth.AuthInfoFetcher;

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

        AuthInfoFetcher listingclient2 =
                new AuthInfoFetcher(this.thread.manager.context);
        try {
            // The token must be fetched first; if getToken throws, authorize is skipped and the
            // catch posts 8.
            token1 = listingclient2.getToken();
            status =
                    AccountStore.authorize(this.thread.manager.context, this.clientId, this.clientSecret,
                            this.apiName, "OpenApiBP", token1);
            Message msg = new Message();
            // The int from AccountStore.authorize is forwarded unchanged as a status code.
            msg.what = status;
            // 与首次认证相同：附带 apiName、客户端信息及 Context，供状态处理（含再次 33）使用
            msg.obj = this.thread.context;
            Bundle bundle = new Bundle();
            bundle.putString("clientID", this.clientId);
            bundle.putString("clientSecret", this.clientSecret);
            // The bundle's apiName is always "OpenApiBP", not the apiName field, so
            // StatusHandler's preference key becomes "IsIdentifedOpenApiBP".
            bundle.putString("apiName", "OpenApiBP");
            msg.setData(bundle);
            this.thread.manager.handler.sendMessage(msg);
            return;
        } catch (Exception ex7) {
            Message msg = new Message();
            msg.what = 8;
            this.thread.manager.handler.sendMessage(msg);
            return;
        }


    }



}
