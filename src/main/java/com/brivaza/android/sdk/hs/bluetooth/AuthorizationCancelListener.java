/*
 * Handles cancelling the authorization dialog without pressing OK: reports user status 7 through
 * the control's hs3Subject and calls markVerifyFinished with false, so no login thread starts for
 * that attempt.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.content.DialogInterface;

/**
 * 基础信息对话框取消点击事件
 * 
 */
final class AuthorizationCancelListener implements DialogInterface.OnCancelListener {
    AuthorizationCancelListener(AuthorizationDialogThread parent) {
        this.parent = parent;
    }

    public final void onCancel(DialogInterface dialog) {
        // 对话框取消
        this.parent.control.hs3Subject.notifyObserverUserStatus(7);
        HS3Control.markVerifyFinished(this.parent.control, false);
    }
    
    final AuthorizationDialogThread parent;
}
