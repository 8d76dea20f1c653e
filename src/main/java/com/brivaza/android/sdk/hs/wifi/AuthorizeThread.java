/*
 * Runs the authorization request that the dialog's OK button starts. It gets an auth code from
 * AuthInfoFetcher and passes it, with the client credentials and the token, to
 * AccountStore.authorize. It reports the returned status to the control's observers, and on
 * statuses 1 to 4 marks the control authorized and connects as the static user id. Identification
 * on the control ends on every path.
 */
package com.brivaza.android.sdk.hs.wifi;

import android.content.Context;

import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.auth.AuthInfoFetcher;

/**
 * @hide
 */
final class AuthorizeThread extends Thread {
    private final Context context;
    private final String clientId;
    private final String clientSecret;
    private final String token;
    final AuthConfirmListener owner;

    AuthorizeThread(AuthConfirmListener authConfirmListener, Context context, String clientId, String clientSecret, String token) {
        owner = authConfirmListener;
        this.context = context;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.token = token;
    }

    @Override
    public final void run() {
        AuthInfoFetcher authInfoFetcher = new AuthInfoFetcher(context);
        try {
            String authCode = authInfoFetcher.getToken();
            int status = AccountStore.authorize(context, clientId, clientSecret, token, "OpenApiWeight", authCode);
            owner.owner.control.hs5Subject.notifyObserverUserStatus(status);
            // Any other status is reported to observers but leaves authorization unset and makes
            // no connection.
            if (status == 1 || status == 2 || status == 3 || status == 4) {
                owner.owner.control.setAuthorized(true);
                owner.owner.control.connect(HS5WiFiControl.userId);
            }
            // Identification ends for every returned status, and on an exception.
            owner.owner.control.identifyDevice(false);
            return;
        } catch (Exception exception) {
            owner.owner.control.hs5Subject.notifyObserverUserStatus(8);
            owner.owner.control.identifyDevice(false);
        }
    }
}
