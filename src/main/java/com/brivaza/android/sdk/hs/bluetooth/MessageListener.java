/*
 * Callback receiving a numeric message code with its raw byte payload.
 */
package com.brivaza.android.sdk.hs.bluetooth;

public abstract interface MessageListener {
    public abstract void onMessage(int code, byte[] data);
}
