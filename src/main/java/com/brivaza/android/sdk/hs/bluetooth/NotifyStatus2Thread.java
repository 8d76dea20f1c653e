/*
 * When started, reports user status 2 through the control's hs3Subject on this thread rather than
 * the caller's.
 */
package com.brivaza.android.sdk.hs.bluetooth;

// 通知用户状态2
final class NotifyStatus2Thread extends Thread {
    NotifyStatus2Thread(HS3Control control) {
        this.control = control;
    }
    
    @Override
    public void run() {
    	this.control.hs3Subject.notifyObserverUserStatus(2);
    }
    
    final HS3Control control;
}
