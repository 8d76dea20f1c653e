/*
 * Fetches authorization details for the two keys on a background thread and shows them in a dialog
 * whose buttons decide the next step. The MAC is read from control.address before fetching, and
 * the item list becomes the message text. Any exception while fetching or building the text
 * reports user status 8, calls markVerifyFinished with false and returns before any dialog is
 * shown. OK hands off to AuthorizationClickListener, cancel to AuthorizationCancelListener, and
 * dismissal in either case quits this thread's Looper so run returns.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.brivaza.android.sdk.auth.AuthInfoFetcher;
import com.brivaza.android.sdk.auth.AuthInfoResult;
import com.brivaza.android.sdk.auth.AuthItem;

import java.util.ArrayList;

/**
 * 基础信息对话拉取线程
 * 
 */
final class AuthorizationDialogThread extends Thread {

    AuthorizationDialogThread(HS3Control control, Context context, String keyOne, String keyTwo) {
        
    	// control
        this.control = control;
        // 上下文
        this.context = context;
        this.keyOne = keyOne;
        this.keyTwo = keyTwo;
    }
    
    public final void run() {

    	String mac = this.control.address;
    	
        String strDesc = "";
        
        AuthInfoResult info = null;

        AuthInfoFetcher  proxy = new AuthInfoFetcher(context);

        try {
            info = proxy.fetchAuthInfo(keyOne, keyTwo);

            ArrayList items = info.getItems();

            int i;
            if (items != null && items.size() > 0) {
                for (i = 0; i < items.size(); ++i) {

                    AuthItem item = (AuthItem) items.get(i);

                    // Each item adds its name, a colon, a newline, its value and a newline, so
                    // items (a, 1) and (b, 2) give "a:\n1\nb:\n2\n"; with no items only the header
                    // and the Authorization line remain.
                    strDesc = strDesc + item.getName() + ":\n" + item.getValue() + "\n";

                }

            }
            strDesc = info.getHeader() + "Authorization : \n" + strDesc;

        } catch (Exception e) {
            this.control.hs3Subject.notifyObserverUserStatus(8);
            HS3Control.markVerifyFinished(this.control, false);
            return;
        }

        // The dialog is built on this worker thread, which needs its own Looper for that. loop()
        // returns once the dialog is dismissed (OK or cancel), and this thread ends.
        Looper.prepare();
        new AlertDialog.Builder(context).setTitle(info.getTitle()).setMessage(strDesc)

        .setPositiveButton("OK", new AuthorizationClickListener(this, context, keyOne, keyTwo, mac))

        .setOnCancelListener(new AuthorizationCancelListener(this))

        .setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                Looper.myLooper().quit();
            }
        }).show();
        Looper.loop();

    }

    // 控制器
    final HS3Control control;
    // 上下文
    private final Context context;
    private final String keyOne;
    private final String keyTwo;
}
