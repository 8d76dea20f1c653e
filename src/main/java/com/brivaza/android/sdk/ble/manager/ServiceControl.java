/*
 * Lets a client pass a Context to a bound service, initialise it and obtain it.
 */
package com.brivaza.android.sdk.ble.manager;

import android.content.Context;

public interface ServiceControl {
   void setContext(Context context);

   void initialize();

   LPCBTService getService();
}
