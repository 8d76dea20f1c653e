/*
 * Holds the single WiFiCommManager, created when this holder class is first initialized.
 */
package com.brivaza.android.sdk.hs.wifi;

final class ManagerHolder {
	static final WiFiCommManager manager = new WiFiCommManager();
}
