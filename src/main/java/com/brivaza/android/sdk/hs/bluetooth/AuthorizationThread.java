/*
 * Performs the login requested from the dialog. It obtains a token from AuthInfoFetcher and calls
 * AccountStore.authorize with the keys, the MAC and the fixed tag "OpenApiWeight". The returned
 * status is reported to observers on a separate StatusNotifyThread. Statuses 1 to 4 call
 * markIdentified with true and then checkConnection. markVerifyFinished with false is called on
 * both the normal and the exception path, and an exception reports status 8 in place of a returned
 * status.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.content.Context;

import com.brivaza.android.sdk.auth.AccountStore;
import com.brivaza.android.sdk.auth.AuthInfoFetcher;

/**
 * 登录验证线程
 *
 */
final class AuthorizationThread extends Thread {
    AuthorizationThread(AuthorizationClickListener parent, Context c, String keyOne, String keyTwo, String mac) {
        this.parent = parent;
        // 上下文
        this.context = c;
        this.keyOne = keyOne;
        this.keyTwo = keyTwo;
        // MAC地址
        this.mac = mac;
    }

    public final void run() {

        AuthInfoFetcher proxy = new AuthInfoFetcher(context);
        try {
            String fetchKey = proxy.getToken();
            int status = AccountStore.authorize(context, keyOne, keyTwo, mac, "OpenApiWeight", fetchKey);
            
            // 状态通知
            StatusNotifyThread notifyThread = new StatusNotifyThread(this, status);
            // The status is reported on its own thread, so observers may see it before or after
            // markIdentified and checkConnection run here.
            notifyThread.start();
            
			if ((status == 1) || (status == 2) || (status == 3) || (status == 4)) {
				HS3Control.markIdentified(this.parent.parent.control, true);
				this.parent.parent.control.checkConnection();
			}

            // 登陆结束了
            HS3Control.markVerifyFinished(this.parent.parent.control, false);

        } catch (Exception e) {
            this.parent.parent.control.hs3Subject.notifyObserverUserStatus(8);
            HS3Control.markVerifyFinished(this.parent.parent.control, false);
        }

    }

    // 父组件
    final AuthorizationClickListener parent;
    // 上下文
    private final Context context;
    private final String keyOne;
    private final String keyTwo;
    // mac地址
    private final String mac;
}
