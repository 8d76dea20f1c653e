package com.brivaza.android.sdk.device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.brivaza.android.sdk.ble.manager.LPCBT43Service;
@RunWith(RobolectricTestRunner.class)
public class TmpCoreDebugTest {
    @Test public void t() throws Throwable {
        try { Object o = org.robolectric.shadow.api.Shadow.newInstanceOf(LPCBT43Service.class.getName()); System.out.println("OK " + o); }
        catch (Throwable t) { t.printStackTrace(System.out); throw t; }
    }
}
