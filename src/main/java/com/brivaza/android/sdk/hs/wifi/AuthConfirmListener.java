/*
 * Handles the dialog's OK button. It keeps the client credentials and the token that the dialog
 * thread hands over. On each click it starts a new AuthorizeThread with them, so the authorization
 * request runs off the dialog's thread.
 */
package com.brivaza.android.sdk.hs.wifi;

import android.content.Context;
import android.content.DialogInterface;

/**
 * @hide
 */
final class AuthConfirmListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final String clientId;
    private final String clientSecret;
    private final String token;
    final AuthDialogThread owner;

    AuthConfirmListener(AuthDialogThread authDialogThread, Context context, String clientId, String clientSecret, String token) {
        this.owner = authDialogThread;
        this.context = context;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.token = token;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        new AuthorizeThread(this, context, clientId, clientSecret, token).start();
    }
}
