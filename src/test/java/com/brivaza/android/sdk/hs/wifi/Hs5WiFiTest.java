/*
 * Tests HS5 over WiFi, where the SDK finds scales by UDP search on the loopback address. Each test
 * makes a scale with a fresh last MAC byte and points WiFiCommManager's static device and local
 * ports at the scale's port and a free local port. It then starts the manager with one Recorder
 * that turns both the found/gone callbacks and the HS5 subject's messages into strings in one
 * list. discover() starts the scale and waits for it to be found; link() adds authorization and
 * connect. Teardown closes the UDP socket and restores the static ports.
 */
package com.brivaza.android.sdk.hs.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivaza.android.sdk.config.ApiConstants;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.device.SdkRig;
import com.brivaza.android.sdk.hs.observer_comm.Interface_Observer_CommMsg_HS;
import com.brivaza.android.sdk.hs.observer_hs5.Interface_Observer_HS5WiFi;
import com.brivaza.android.sdk.stub.RealSleepShadow;
import com.brivaza.android.sdk.stub.cloud.CloudServerStub;
import com.brivaza.android.sdk.stub.wifi.Hs5WiFiScaleStub;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** HS5 over WiFi: the search finds a scale on 127.0.0.1, the app links it and hears what it pushes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepShadow.class)
public class Hs5WiFiTest {

    /** A new scale per test: controls of earlier tests stay registered on the receive thread. */
    private static int scales;

    /**
     * One list for both callback kinds. Tests clear it after discovery, so indices count from the
     * first message after that.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final Recorder recorder = new Recorder();
    private final WiFiCommManager wifi = WiFiCommManager.getInstance();
    private Hs5WiFiScaleStub scale;
    private String mac;
    private DeviceManager manager;

    @Before
    public void setUp() throws Exception {
        // ports of our own: other runs on this machine bind the default ones
        wifi.closeUdpSoket();
        // ++scales supplies the sixth MAC byte, and the %02X in mac must render the same byte as
        // its last two hex digits; the third test, for example, gets a mac ending in 03.
        scale = new Hs5WiFiScaleStub(new byte[] {(byte) 0xA0, 0x11, 0x22, 0x33, 0x44, (byte) ++scales});
        mac = String.format("A011223344%02X", scales);
        WiFiCommManager.devicePort = scale.port();
        // Binding port 0 makes the system choose a free port. The socket closes at once so the SDK
        // can bind that port itself.
        try (DatagramSocket free = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0))) {
            WiFiCommManager.localPort = free.getLocalPort();
        }
        manager = SdkRig.start("user");
        manager.initHsStateCallback(recorder);
    }

    @After
    public void tearDown() {
        SdkRig.stop(manager);
        wifi.closeUdpSoket();
        scale.hangUp();
        // The ports are static and shared by every test in the JVM, so they go back to these
        // values after each test.
        WiFiCommManager.localPort = 8000;
        WiFiCommManager.devicePort = 10000;
    }

    @Test
    public void searchFindsTheScaleAndTheAppHearsIt() throws Exception {
        HS5WiFiControl control = discover();
        assertSame(control, wifi.getControl());
    }

    @Test
    public void connectRunsTheLicenceCheckWhichRefuses() throws Exception {
        HS5WiFiControl control = discover();
        // The three-argument connect starts the check, which is expected to report user status 5.
        // The one-argument connect afterwards must add nothing and send no request to the scale.
        control.connect("user", "clientId", "clientSecret");
        SdkRig.waitFor(() -> heard.contains("user 5"));
        control.connect("user");
        Thread.sleep(500);
        assertEquals("[user 5]", heard.toString());
        assertEquals(0, scale.requests.get());
    }

    @Test
    public void linkedScaleHandsOverStoredAndLiveWeights() throws Exception {
        CloudServerStub server = new CloudServerStub();
        try {
            ApiConstants.defaultHost = server.host();
            // Stores one record on the scale with this date and weight. The link then delivers it
            // as the offline message that follows status 1.
            scale.keep(2020, 1, 2, 3, 4, 5, 70.2f);
            link();
            SdkRig.waitFor(() -> heard.size() > 1);
            assertEquals("offline {\"offline\":[{\"offlineDate\":\"2020-01-02 03:04:05\",\"weightResult\":\"70.2\"}]}",
                    heard.get(1));

            scale.weigh(66.6f);
            SdkRig.waitFor(() -> heard.get(heard.size() - 1).startsWith("result"));
            assertTrue(heard.toString(), heard.contains("real 66.6") && heard.contains("stab 66.6")
                    && heard.get(heard.size() - 1).contains("\"weightResult\":\"66.6\""));
            // kept for upload: the row reaches the cloud data server under the user
            SdkRig.waitFor(() -> server.requests.stream().anyMatch(r -> r.body.contains("\"weight\":66.59999")));
            assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/data/hs")
                    && r.body.contains("\"UserID\":\"user\"") && r.body.contains("\"weight\":66.59999"))); // 66.6f as a double
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedConsentFetchOrSecondStageEndsTheCheck() throws Exception {
        // the licence stand-in fails both: each reports 8 and leaves the control free for the next check
        HS5WiFiControl control = discover();
        Context app = RuntimeEnvironment.getApplication();
        AuthDialogThread dialog = new AuthDialogThread(control, app, "clientId", "clientSecret");
        // Sets the identifying flag that each failed stage is expected to clear.
        control.identifyDevice(true);
        dialog.run();
        assertFalse(control.identifying);
        control.identifyDevice(true);
        new AuthorizeThread(new AuthConfirmListener(dialog, app, "clientId", "clientSecret", "user"), app, "clientId",
                "clientSecret", "user").run();
        assertFalse(control.identifying);
        assertEquals("[user 8, user 8]", heard.toString());
    }

    @Test
    public void scaleSilentForSixTicksIsReportedGone() throws Exception {
        discover();
        // the 5 s ticks are run here; let a search already sent be answered first
        wifi.cancelWifi_timer();
        Thread.sleep(300);
        scale.hangUp();
        // Five missed ticks leave the scale listed; the sixth removes it and reports it gone.
        for (int i = 0; i < 5; i++) wifi.checkOnlineAndBroadcast();
        assertNotNull(WiFiCommManager.getHs5Device(mac));
        wifi.checkOnlineAndBroadcast();
        assertNull(WiFiCommManager.getHs5Device(mac));
        assertTrue(heard.toString(), heard.contains("gone " + mac + " HS5WIFI"));
    }

    @Test
    public void closeUdpPausesTheSearchAndReStartUdpResumesIt() throws Exception {
        link();
        manager.closeUdp();
        Thread.sleep(300);
        // Counted after a 300 ms pause so any search already in flight is included. Over the next
        // 5.5 s, longer than one 5 s tick, no further search may arrive.
        int searches = scale.searches.get();
        Thread.sleep(5500);
        assertEquals(searches, scale.searches.get());
        assertNull(WiFiCommManager.getHs5Device(mac));

        heard.clear();
        manager.reStartUdp();
        SdkRig.waitFor(() -> heard.contains("found " + mac + " HS5WIFI"));
        assertNotNull(WiFiCommManager.getHs5Device(mac));
        // the link made before the pause still hears the scale
        scale.weigh(50f);
        SdkRig.waitFor(() -> heard.get(heard.size() - 1).startsWith("result"));
        assertTrue(heard.toString(), heard.contains("real 50.0"));
    }

    @Test
    public void stopClosesTheLinkedScale() throws Exception {
        link();
        wifi.stop();
        // stop reports connect status 0 to the linked control's observers, and nothing is expected
        // after it.
        SdkRig.waitFor(() -> heard.contains("status 0"));
        assertEquals("status 0", heard.get(heard.size() - 1));
    }

    private HS5WiFiControl discover() throws InterruptedException {
        scale.start();
        SdkRig.waitFor(() -> heard.contains("found " + mac + " HS5WIFI"));
        HS5WiFiControl control = WiFiCommManager.getHs5Device(mac);
        assertNotNull(heard.toString(), control);
        // The recorder joins the control only after the scale is found, so "found" comes first;
        // clearing then hands the caller an empty list.
        control.hs5Subject.attach(recorder);
        heard.clear();
        return control;
    }

    /** Behind the licence check: what a pass does, then the link (0xFA, 0xFC) and the 0x42 request. */
    private void link() throws InterruptedException {
        HS5WiFiControl control = discover();
        // setAuthorized(true) lets connect("user") go ahead without the licence check, so its
        // first message is status 1.
        control.setAuthorized(true);
        control.connect("user");
        SdkRig.waitFor(() -> !heard.isEmpty());
        assertEquals("status 1", heard.get(0));
    }

    /**
     * Each message becomes a short prefix plus its values, such as "found <mac> HS5WIFI" or "user
     * 5", and tests match on these exact strings.
     */
    private class Recorder implements Interface_Observer_CommMsg_HS, Interface_Observer_HS5WiFi {
        public void msgDeviceConnect_Hs(String mac, String type) { heard.add("found " + mac + " " + type); }
        public void msgDeviceDisconnect_Hs(String mac, String type) { heard.add("gone " + mac + " " + type); }
        public void msgUserStatus(int status) { heard.add("user " + status); }
        public void msgConnectStatus(int status) { heard.add("status " + status); }
        public void msgRealWeight(float kg) { heard.add("real " + kg); }
        public void msgStabWeight(float kg) { heard.add("stab " + kg); }
        public void msgResult(String result) { heard.add("result " + result); }
        public void msgOfflineData(String records) { heard.add("offline " + records); }
    }
}
