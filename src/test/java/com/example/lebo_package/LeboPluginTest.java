/*
 * Drives the casting plugin through the "lebo_package" method channel with DartSide. Receivers are
 * put on the network with CastReceiver.onNetwork. The tests check both the receivers' own fields
 * and the calls the plugin sends back toward Dart: onBrowse, onSessionState, onPlayState and
 * onSeekComplete. Most tests start from connected(), which runs config, searchStart and connect in
 * that order.
 */
package com.example.lebo_package;

import static com.example.unions_233_flutter.DartSide.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.unions_233_flutter.DartSide;
import com.example.unions_233_flutter.MainActivity;

import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.CastReceiver;

@RunWith(RobolectricTestRunner.class)
public class LeboPluginTest {
    private static final String CHANNEL = "lebo_package";
    private DartSide dart;

    @Before
    public void setUp() {
        // Each test gets a fresh activity and DartSide, so the recorded calls toward Dart start
        // empty.
        dart = new DartSide(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private List<Object> toDart(String method) {
        List<Object> arguments = new ArrayList<>();
        // Collects the arguments of each recorded call with that method, in arrival order;
        // lastToDart takes the newest one, or null when none came.
        for (MethodCall call : dart.calls) if (call.method.equals(method)) arguments.add(call.arguments);
        return arguments;
    }

    private Object lastToDart(String method) {
        List<Object> arguments = toDart(method);
        return arguments.isEmpty() ? null : arguments.get(arguments.size() - 1);
    }

    /** Configured, browsing, and connected to the receiver of that name. */
    private CastReceiver connected(String name) {
        // The receiver is on the network before searching starts, so the search can list it and
        // connect can find it by name.
        CastReceiver receiver = CastReceiver.onNetwork(name);
        dart.call(CHANNEL, "config", map("appId", "app", "secretKey", "secret"));
        dart.call(CHANNEL, "searchStart", null);
        dart.call(CHANNEL, "connect", map("name", name));
        return receiver;
    }

    @Test
    public void config() {
        // A plain String instead of a map fails configuration: the reply's toString reads "error",
        // the code -1, then the message.
        assertEquals("error -1: 乐播sdk初始化失败", dart.call(CHANNEL, "config", "app").toString());
        assertEquals("success true", dart.call(CHANNEL, "config", map("appId", "app", "secretKey", "secret")).toString());
    }

    @Test
    public void searchReportsReceiversUntilStopped() {
        CastReceiver.onNetwork("tv-search-1");
        dart.call(CHANNEL, "config", map("appId", "app", "secretKey", "secret"));
        dart.call(CHANNEL, "searchStart", null);
        // onBrowse carries the whole list of names found so far, so only its newest call needs
        // checking.
        assertTrue(((List<?>) lastToDart("onBrowse")).contains("tv-search-1"));
        CastReceiver.onNetwork("tv-search-2");
        // A receiver that appears while searching is reported in a later onBrowse.
        assertTrue(((List<?>) lastToDart("onBrowse")).contains("tv-search-2"));
        dart.call(CHANNEL, "searchStop", null);
        CastReceiver.onNetwork("tv-search-3");
        // After searchStop no onBrowse lists tv-search-3, although the last list still holds the
        // earlier names.
        assertFalse(((List<?>) lastToDart("onBrowse")).contains("tv-search-3"));
    }

    @Test
    public void connectDropsTheLastDeviceAndStopsSearching() {
        CastReceiver first = connected("tv-connect-1");
        assertTrue(first.connected);
        assertEquals(map("deviceName", "tv-connect-1", "connected", true), lastToDart("onSessionState"));

        CastReceiver second = CastReceiver.onNetwork("tv-connect-2");
        dart.call(CHANNEL, "connect", map("name", "tv-connect-2"));
        // Connecting to a second receiver drops the first, so three onSessionState maps arrive in
        // order: first connected, first disconnected, second connected.
        assertFalse(first.connected);
        assertTrue(second.connected);
        assertEquals(List.of(map("deviceName", "tv-connect-1", "connected", true), map("deviceName", "tv-connect-1", "connected", false),
                map("deviceName", "tv-connect-2", "connected", true)), toDart("onSessionState"));
        CastReceiver.onNetwork("tv-connect-3");
        // Connecting also ends the search, so a receiver that appears afterwards is never
        // reported.
        assertFalse(((List<?>) lastToDart("onBrowse")).contains("tv-connect-3"));

        dart.call(CHANNEL, "connect", map("name", "no such receiver"));
        assertFalse(second.connected);
        // An unknown name still drops the current device, and the session state it reports has a
        // null deviceName.
        assertEquals(map("deviceName", null, "connected", false), lastToDart("onSessionState"));
    }

    @Test
    public void disconnectDropsTheDevice() {
        CastReceiver receiver = connected("tv-disconnect");
        dart.call(CHANNEL, "disconnect", null);
        assertFalse(receiver.connected);
        // disconnect reports the name of the device it dropped, with connected false.
        assertEquals(map("deviceName", "tv-disconnect", "connected", false), lastToDart("onSessionState"));
    }

    @Test
    public void playVideo() {
        CastReceiver receiver = connected("tv-play");
        dart.call(CHANNEL, "playVideo", map("playURL", "http://localhost/v.m3u8", "startPosition", 42, "isEncrypt", true, "key", "k1", "iv", "iv1"));
        // The receiver's toString shows what reached it: startPosition 42 arrives as position 42
        // and, with isEncrypt true, key and iv pass through; paused, seek and dragging keep their
        // initial values.
        assertEquals("receiver tv-play {connected=true, url=http://localhost/v.m3u8, type=102, position=42, key=k1, iv=iv1, "
                + "paused=false, seek=null, dragging=false}", receiver.toString());
        assertEquals(LelinkManager.STATE_PLAYING, lastToDart("onPlayState"));
    }

    @Test
    public void playbackControlsReachTheReceiver() {
        CastReceiver receiver = connected("tv-control");
        dart.call(CHANNEL, "playVideo", map("playURL", "http://localhost/v.mp4", "startPosition", 0, "isEncrypt", false, "key", "", "iv", ""));
        // pauseOrResume toggles: the first call pauses and reports STATE_PAUSED, and the second
        // resumes.
        dart.call(CHANNEL, "pauseOrResume", null);
        assertTrue(receiver.paused);
        assertEquals(LelinkManager.STATE_PAUSED, lastToDart("onPlayState"));
        dart.call(CHANNEL, "pauseOrResume", null);
        assertFalse(receiver.paused);
        // A seekTime of 90 reaches the receiver as Integer 90 and comes back to Dart as
        // onSeekComplete 90.
        dart.call(CHANNEL, "seek", map("seekTime", 90));
        assertEquals(Integer.valueOf(90), receiver.seek);
        assertEquals(90, lastToDart("onSeekComplete"));
        dart.call(CHANNEL, "sliderDragChange", map("isDrag", true));
        assertTrue(receiver.dragging);
        // A method name the plugin does not know is answered with notImplemented.
        assertEquals("notImplemented", dart.call(CHANNEL, "castSomething", null).toString());
    }
}
