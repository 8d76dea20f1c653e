/*
 * Handles OK on the authorization dialog. It fetches a token and passes it, with the app
 * credentials and authParam, to AccountStore.authorize. It then reports the returned status to the
 * controller's observers and starts a measurement for statuses 1 to 4.
 */
package com.brivaza.android.sdk.bp.usb;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.auth.AuthInfoFetcher;

final class AuthDialogOkListener implements android.content.DialogInterface.OnClickListener {
    private final Context context;
    private final String appId;
    private final String appSecret;
    /**
     * AuthDialogThread fills this from the controller's userKey.
     */
    private final String authParam;
    AuthDialogOkListener(AuthDialogThread authDialogThread, Context context,String appId,String appSecret,String authParam) {
        this.owner = authDialogThread;
        this.context = context;
        this.appId = appId;
        this.appSecret = appSecret;
        this.authParam = authParam;
    }
    final AuthDialogThread owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AuthInfoFetcher fetcher = new AuthInfoFetcher(context);
        String result = null;
        try {
            result = fetcher.getToken();
            int status = AccountStore.authorize(context, appId, appSecret, authParam, "OpenApiBP", result);
            Message msg = new Message();
            msg.what = status;
            owner.controller.controlSubject.notifyObserverUserStatus(status);
            // Any other status is only reported.
            if(status == 1 || status == 2 || status == 3 || status == 4) {
                owner.controller.startMeasure();
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 8;
            owner.controller.controlSubject.notifyObserverUserStatus(8);
        }
    }
}
