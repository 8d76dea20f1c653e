/*
 * Holds two shared, mutable, raw-typed collections, a map and a list, created once at class load.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import java.util.ArrayList;
import java.util.HashMap;

public final class BluetoothCache {
	public static java.util.HashMap mappings;
	public static ArrayList  pending;
	static {
		mappings = new HashMap();
		pending = new ArrayList();
	}
}
