/*
 * When started, reports user status 1 through the control's hs3Subject on this thread rather than
 * the caller's.
 */
package com.brivaza.android.sdk.hs.bluetooth;

// 通知用户状态1
final class NotifyStatus1Thread extends Thread {
    NotifyStatus1Thread(HS3Control control) {
        this.control = control;
    }
    
    @Override
    public void run() {
    	this.control.hs3Subject.notifyObserverUserStatus(1);
    }
    
    final HS3Control control;
}
