/*
 * Runs the authorization prompt on its own thread once started. It fetches auth info for the app
 * credentials and builds the dialog text from the result's header and items. It then shows an
 * AlertDialog that uses AuthDialogOkListener for OK and AuthDialogCancelListener for cancel. The
 * dialog title comes from the same result.
 */
package com.brivaza.android.sdk.bp.usb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;

import com.brivaza.android.sdk.auth.AuthInfoFetcher;
import com.brivaza.android.sdk.auth.AuthInfoResult;
import com.brivaza.android.sdk.auth.AuthItem;

import java.util.ArrayList;

final class AuthDialogThread extends Thread {
    private final Context context;
    private final String appId;
    private final String appSecret;

    final USBControlForBP controller;
    AuthDialogThread(USBControlForBP usbBloodPressureController,Context context,String appId,String appSecret){
        controller = usbBloodPressureController;
        this.context = context;
        this.appId = appId;
        this.appSecret = appSecret;

    }


    public void run() {
        // userKey is read once at the start and handed to the OK listener, so a later change to
        // controller.userKey does not reach that listener.
        String userKey = controller.userKey;
        AuthInfoFetcher fetcher = new AuthInfoFetcher(context);
        AuthInfoResult authInfoResult = null;
        String apiHeaderAuth = "";

        try {
            int i;
            AuthItem item;
            ArrayList items;
            // Each item appends its name, ":\n", its value and "\n". For example, items (a,1) and
            // (b,2) give "a:\n1\nb:\n2\n". A null or empty item list leaves the text empty, but a
            // null result throws and is reported as status 8.
            if((items = (authInfoResult = fetcher.fetchAuthInfo(appId, appSecret)).getItems()) != null && items.size() > 0) {
                StringBuilder stringBuilder;
                for(i = 0; i < items.size(); ++i) {
                    item = (AuthItem)items.get(i);
                    stringBuilder = (new StringBuilder(String.valueOf(apiHeaderAuth))).append(item.getName());
                    apiHeaderAuth = stringBuilder.append(":\n").append(item.getValue()).append("\n").toString();
                }
            }
            // The header comes first, then the "Authorization : " line, then the item lines.
            // String.valueOf turns a null header into the text "null".
            apiHeaderAuth = String.valueOf(authInfoResult.getHeader()) + "Authorization : \n" + apiHeaderAuth;
        } catch (Exception e) {
            (new Message()).what = 8;
            // Any failure while fetching or building the text is reported to observers as user
            // status 8, and no dialog is shown.
            controller.controlSubject.notifyObserverUserStatus(8);
            return;
        }
        // The dialog needs a Looper on this thread; loop() keeps the thread alive to service it
        // until the dialog's dismissal quits it.
        Looper.prepare();
        (new AlertDialog.Builder(this.context)).setTitle(authInfoResult.getTitle()).setMessage(apiHeaderAuth).setPositiveButton("OK",new AuthDialogOkListener(this, context, appId, appSecret, userKey)).setOnCancelListener(new AuthDialogCancelListener(this))
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) { Looper.myLooper().quit(); }
                }).show();
        Looper.loop();
    }
}
