/*
 * When started, reports user status 6 through the control's hs3Subject on this new thread instead.
 */
package com.brivaza.android.sdk.hs.bluetooth;

// 通知用户状态6
final class NotifyStatus6Thread extends Thread {
        NotifyStatus6Thread(HS3Control control) {
                this.control = control;
        }

        public void run() {
        	control.hs3Subject.notifyObserverUserStatus(6);
        }
        
        final HS3Control control;
}
