/*
 * Reports user status 7 to the controller's observers when the authorization dialog is cancelled.
 * No measurement is started.
 */
package com.brivaza.android.sdk.bp.usb;

import android.content.DialogInterface;
import android.os.Message;

final class AuthDialogCancelListener implements DialogInterface.OnCancelListener {

    /**
     * Gives access to the controller whose subject receives the status.
     */
    final AuthDialogThread owner;
    AuthDialogCancelListener(AuthDialogThread authDialogThread){
        owner=authDialogThread;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Message msg = new Message();
        msg.what = 7;
        owner.controller.controlSubject.notifyObserverUserStatus(7);
    }
}
