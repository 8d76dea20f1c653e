/*
 * Timer task that calls resendWindow on its analyser each time sendLong's timer fires.
 */
package com.brivaza.android.sdk.ble.manager;

import java.util.TimerTask;

final class ResendTask extends TimerTask {
   final LPCBTCommAnalyser analyser;

   ResendTask(LPCBTCommAnalyser analyser) {
      this.analyser = analyser;
   }

   @Override
   public final void run() {
      this.analyser.resendWindow();
   }
}
