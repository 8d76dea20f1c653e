/*
 * When started, reports user status 4 through the control's hs3Subject on this new thread rather
 * than the caller's.
 */
package com.brivaza.android.sdk.hs.bluetooth;

// 通知用户状态4
final class NotifyStatus4Thread extends Thread {
        NotifyStatus4Thread(HS3Control control) {
                this.control = control;
        }

        @Override
        public void run() {
        	control.hs3Subject.notifyObserverUserStatus(4);
        }
        
        final HS3Control control;
}
