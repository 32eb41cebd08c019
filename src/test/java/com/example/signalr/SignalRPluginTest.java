/*
 * Tests the hub plugin on "signalr_plugin_package" against a HubServer that each test starts and
 * then stops. initHubConnection takes the map built by init(). The plugin sends onConnect toward
 * Dart with a connection id, and dismissConnect when another device of the same user leaves.
 * otherDevice uses HubConnector directly to make that second connection for "student-1".
 */
package com.example.signalr;

import static com.example.unions_233_flutter.DartSide.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.hub.HubConnector;
import microsoft.aspnet.signalr.client.hubs.HubConnection;

import com.example.unions_233_flutter.DartSide;
import com.example.unions_233_flutter.MainActivity;

import io.flutter.plugin.common.MethodCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import standin.HubServer;

@RunWith(RobolectricTestRunner.class)
public class SignalRPluginTest {
    private static final String CHANNEL = "signalr_plugin_package";
    private HubServer hub;
    private String hubUrl;
    private DartSide dart;

    @Before
    public void setUp() throws Exception {
        // The hub serves these three method names, the same ones init() passes as registerMethod,
        // connectMethod and dismissConnectMethod.
        hub = new HubServer("register", "connect", "dismissConnect");
        hubUrl = hub.startAndGetUrl();
        dart = new DartSide(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @After
    public void tearDown() throws Exception {
        hub.stop();
    }

    private HashMap<String, Object> init(int mode, String url) {
        return map("connectionType", mode, "hubUrl", url, "hubName", "noticeHub", "registerMethod", "register",
                "connectMethod", "connect", "dismissConnectMethod", "dismissConnect", "userName", "student-1");
    }

    /** A second device of the same user, through the project's own connector. */
    private HubConnection otherDevice(int mode) throws Exception {
        // The fixed id starting with "00_" lets tests match the exact id relayed to Dart.
        return new HubConnector().connect(mode, hubUrl, "noticeHub", "register", "connect", "dismissConnect",
                null, null, "student-1", "00_otherdevice0000000000000000000");
    }

    @Test
    public void platformVersion() {
        assertEquals("success Android 15", dart.call(CHANNEL, "getPlatformVersion", null).toString());
        assertEquals("notImplemented", dart.call(CHANNEL, "nothing", null).toString());
        // A non-map argument to initHubConnection is answered with an error.
        assertEquals("error", dart.call(CHANNEL, "initHubConnection", "not a map").kind);
    }

    @Test
    public void onlineConnectThenDismissOfTheOtherDevice() throws Exception {
        assertEquals("success null", dart.call(CHANNEL, "initHubConnection", init(HubConnector.ONLINE_MODE, hubUrl)).toString());
        MethodCall own = dart.await("onConnect", 5000);
        assertNotNull(own);
        // The plugin's own connection id also starts with "00_".
        assertTrue(((String) own.arguments).startsWith("00_"));

        dart.calls.clear();
        HubConnection other = otherDevice(HubConnector.ONLINE_MODE);
        // The other device's connect reaches Dart with its id.
        assertEquals("00_otherdevice0000000000000000000", dart.await("onConnect", 5000).arguments);
        // In online mode 1600 ms pass before the other device stops, and its dismissConnect then
        // reaches Dart.
        DartSide.runMainLooper(1600);
        other.stop();
        assertEquals("00_otherdevice0000000000000000000", dart.await("dismissConnect", 5000).arguments);
    }

    @Test
    public void offlineDismissWithin1500msIsNotPassedOn() throws Exception {
        dart.call(CHANNEL, "initHubConnection", init(HubConnector.OFFLINE_MODE, hubUrl));
        assertNotNull(dart.await("onConnect", 5000));
        HubConnection other = otherDevice(HubConnector.OFFLINE_MODE);
        // In offline mode the other device stops after only 300 ms, and no dismissConnect comes
        // within a second.
        DartSide.runMainLooper(300);
        other.stop();
        assertNull(dart.await("dismissConnect", 1000));
    }

    @Test
    public void stopThenInitConnectsAfresh() {
        dart.call(CHANNEL, "initHubConnection", init(HubConnector.ONLINE_MODE, hubUrl));
        assertNotNull(dart.await("onConnect", 5000));
        // stopHubConnection ends the connection; clearing the calls makes the next onConnect come
        // from the new init.
        assertEquals("success null", dart.call(CHANNEL, "stopHubConnection", null).toString());
        dart.calls.clear();
        dart.call(CHANNEL, "initHubConnection", init(HubConnector.ONLINE_MODE, hubUrl));
        assertNotNull(dart.await("onConnect", 5000));
    }

    @Test
    public void unreachableHubAnswersWithAnError() throws Exception {
        hub.stop();
        // With the hub stopped before init, initHubConnection replies with an error.
        assertEquals("error", dart.call(CHANNEL, "initHubConnection", init(HubConnector.ONLINE_MODE, hubUrl)).kind);
    }
}
