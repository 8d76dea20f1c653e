/*
 * Holds the CommManager singleton, which is built once when this class is first initialized.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

final class CommManagerHolder {
	static final CommManager INSTANCE = new CommManager((byte) 0);
}
