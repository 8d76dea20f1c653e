/*
 * When started, reports user status 3 through the control's hs3Subject on this thread rather than
 * the caller's.
 */
package com.brivaza.android.sdk.hs.bluetooth;

// 通知用户状态3
final class NotifyStatus3Thread extends Thread {
    NotifyStatus3Thread(HS3Control control) {
        this.control = control;
    }

    @Override
    public void run() {
    	control.hs3Subject.notifyObserverUserStatus(3);
    }
    
    final HS3Control control;
}
