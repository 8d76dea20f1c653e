package com.brivaza.android.sdk.bg.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivaza.android.sdk.config.ApiConstants;
import com.brivaza.android.sdk.stub.cloud.CloudServerStub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J6: BG5's offline-history times are placed by the server's clock. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTimeTest {

    @Test
    public void offlineHistoryTimesComeFromTheServerClock() throws Exception {
        CloudServerStub server = new CloudServerStub();
        try {
            ApiConstants.defaultHost = server.host();
            server.clockOffset = 10 * 86400;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long measured = System.currentTimeMillis() / 1000 - 3600;
            ArrayList<TimedValueRecord> offline = new ArrayList<TimedValueRecord>();
            offline.add(new TimedValueRecord(format.format(new Date(measured * 1000)), 123));

            // As BG5Control.readOfflineData calls it when the device's EE is "030000".
            ArrayList result = HistoryTimeHelper.computeHistoryTimes(
                    RuntimeEnvironment.getApplication(), "A0B1C2D3E4F5", offline);

            assertEquals("/time", server.requests.get(0).path);
            TimedValueRecord merged = (TimedValueRecord) result.get(0);
            long serverTime = server.now();
            long expected = serverTime + (measured - serverTime) / 2;
            long got = format.parse(merged.date).getTime() / 1000;
            assertTrue(merged.date, Math.abs(got - expected) <= 2);
            assertEquals(123, merged.value);
        } finally {
            server.stop();
        }
    }
}
