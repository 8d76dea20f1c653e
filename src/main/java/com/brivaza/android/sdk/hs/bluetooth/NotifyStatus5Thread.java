/*
 * When started, reports user status 5 through the control's hs3Subject on this new thread rather
 * than the caller's.
 */
package com.brivaza.android.sdk.hs.bluetooth;

// 通知用户状态5
final class NotifyStatus5Thread extends Thread {
        NotifyStatus5Thread(HS3Control control) {
                this.control = control;
        }

        @Override
        public void run() {
        	this.control.hs3Subject.notifyObserverUserStatus(5);
        }
        
        final HS3Control control;
}
