/*
 * Each run resends every frame left in sentFrames and counts the attempt; after the fifth run,
 * maxRetries stops the timer.
 */
package com.brivaza.android.sdk.ble.manager;

import java.util.TimerTask;

final class RetryTask extends TimerTask {
   final LPCBTCommAnalyser analyser;

   RetryTask(LPCBTCommAnalyser analyser) {
      this.analyser = analyser;
   }

   @Override
   public final void run() {
      LPCBTCommAnalyser.resendSentFrames(this.analyser);

      ++this.analyser.retryCount;
      if(this.analyser.retryCount >= this.analyser.maxRetries) {
         this.analyser.stopRetry();
      }

   }
}
