/*
 * Reports one login status to observers on its own thread, reaching the control through the
 * AuthorizationThread, its click listener and the dialog thread in turn.
 */
package com.brivaza.android.sdk.hs.bluetooth;

/**
 * 返回状态给用户
 * 
 */
final class StatusNotifyThread extends Thread {

    StatusNotifyThread(AuthorizationThread parent, int status) {
        this.parent = parent;
        this.status = status;
    }
    
    @Override
    public final void run() {
        // 状态监听回调
        this.parent.parent.parent.control.hs3Subject.notifyObserverUserStatus(this.status);
    }

    //父监听
    final AuthorizationThread parent;
    // 状态
    private final int status;
}
