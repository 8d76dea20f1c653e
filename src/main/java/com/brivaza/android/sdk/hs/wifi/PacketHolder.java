/*
 * Groups a packet's type byte, status byte and data with the control it belongs to.
 */
package com.brivaza.android.sdk.hs.wifi;

/**
* @hide
*/
final class PacketHolder {
    final HS5WiFiControl control;
    byte type;
    byte status;
    byte[] data;

    PacketHolder(HS5WiFiControl hs5WiFiControl) {
        control = hs5WiFiControl;
    }
}
