/*
 * Test-only shadow of android.os.SystemClock. Robolectric's own SystemClock.sleep only moves the fake
 * clock, so every wait loop of the SDK that polls with it would time out at once; this one really sleeps.
 */
package com.brivaza.android.sdk.stub;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepShadow extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            // Interrupts cut this sleep short; Android's SystemClock.sleep waits out the full
            // time.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
