/*
 * Declares a final class whose only state is a private, initially empty Vector.
 */
package com.brivaza.android.sdk.hs.d;

import java.util.Vector;

public final class ObserverList {
	private Vector items = new Vector();
}
