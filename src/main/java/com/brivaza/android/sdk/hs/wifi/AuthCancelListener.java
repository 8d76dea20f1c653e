/*
 * When the authorization dialog is cancelled, this reports user status 7 to the control's
 * observers and then ends device identification on the control.
 */
package com.brivaza.android.sdk.hs.wifi;

import android.content.DialogInterface;

/**
 * @hide
 */
final class AuthCancelListener implements DialogInterface.OnCancelListener {
    final AuthDialogThread owner;

    AuthCancelListener(AuthDialogThread authDialogThread) {
        this.owner = authDialogThread;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        owner.control.hs5Subject.notifyObserverUserStatus(7);
        owner.control.identifyDevice(false);
    }
}
