/*
 * Tests the video plugin on "com.example.union/polyNative" and its player platform views, whose
 * own calls go through the channel named by channelName ("player"). setUp starts a BackendServer
 * from examples/backend/data.json and sets backend.url to it before the activity is built. It then
 * mounts external storage and runs initPolyKey. Tests call methods, wait with DartSide.await for
 * the callbacks the plugin sends toward Dart, and inspect files, view positions and replies.
 * tearDown stops the backend.
 */
package com.example.polyv_package;

import static com.example.unions_233_flutter.DartSide.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.example.polyv_package.utils.DateUtils;
import com.example.polyv_package.utils.ToastUtils;
import com.example.polyv_package.view.PolyvVideoPlatformView;
import com.example.unions_233_flutter.DartSide;
import com.example.unions_233_flutter.MainActivity;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TimeZone;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PolyvFlutterPluginTest {
    private static final String CHANNEL = "com.example.union/polyNative";
    /**
     * The file the backend serves for demo_video: downloads are compared byte for byte against it,
     * and its length is the expected progress total.
     */
    private static final File VIDEO = new File("examples/backend/files/demo_video_1.mp4");
    private BackendServer backend;
    private String backendUrl;
    private MainActivity activity;
    private DartSide dart;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(new File("examples/backend/data.json"));
        backendUrl = backend.start();
        // Set before the activity is built, so the address is in place when the app starts.
        System.setProperty("backend.url", backendUrl);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both the default external storage and the app's external files directory are marked
        // mounted; downloads land in the latter's MP4 folder.
        ShadowEnvironment.setExternalStorageState(activity.getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
        dart = new DartSide(activity);
        dart.call(CHANNEL, "initPolyKey", Arrays.asList("user", "read", "write"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private PolyvVideoPlatformView player(String channelName) {
        // Returns null when no view is made, as for an empty name or the plugin's own channel
        // name.
        return (PolyvVideoPlatformView) activity.getFlutterEngine().createPlatformView("<platform-view-type>", 0, map("channelName", channelName));
    }

    private MethodCall playVideo(String vid, int head, int tail, boolean offline, String answer) {
        // Clearing first makes await find only callbacks from this play; the head goes in as
        // seekTime and the tail as startTime.
        dart.calls.clear();
        dart.call("player", "playVideo", map("polyVid", vid, "seekTime", head, "startTime", tail, "isOffline", offline));
        // Waits up to 5 s and gives null if the named callback never came.
        return dart.await(answer, 5000);
    }

    @Test
    public void downloadsTheVideoThenDeletesIt() throws Exception {
        File dir = new File(activity.getExternalFilesDir(null), "MP4");
        // startDown replies success null at once; the download itself finishes later, seen through
        // the callbacks.
        assertEquals("success null", dart.call(CHANNEL, "startDown", Arrays.asList("demo_video", 1)).toString());
        assertEquals(map("i", 0), dart.await("onDownloadSuccess", 5000).arguments);
        // The first call toward Dart gives the download directory as filePath.
        assertEquals(map("filePath", dir.getAbsolutePath()), dart.calls.get(0).arguments);
        assertNotNull(dart.await("onSpeed", 0));
        // The progress report three calls from the end has current equal to total, both the served
        // file's length.
        assertEquals(map("current", VIDEO.length(), "total", VIDEO.length()), dart.calls.get(dart.calls.size() - 3).arguments);
        // The file name joins the vid and the second argument: demo_video and 1 give
        // demo_video_1.mp4.
        File file = new File(dir, "demo_video_1.mp4");
        assertArrayEquals(Files.readAllBytes(VIDEO.toPath()), Files.readAllBytes(file.toPath()));

        assertEquals("success null", dart.call(CHANNEL, "deletePolyDownloader", Arrays.asList("demo_video", 1)).toString());
        // deletePolyDownloader, given the same vid and number, removes the downloaded file.
        assertFalse(file.exists());
        assertEquals("notImplemented", dart.call(CHANNEL, "nothing", null).toString());
    }

    @Test
    public void aVideoTheServerLacksFailsWithItsCode() {
        dart.call(CHANNEL, "startDown", Arrays.asList("no_such_video", 1));
        // A vid the backend lacks ends in onDownloadFail with errorCode 2; a zero timeout still
        // scans once and runs the looper briefly, and no success turns up.
        assertEquals(map("errorCode", 2), dart.await("onDownloadFail", 5000).arguments);
        assertNull(dart.await("onDownloadSuccess", 0));
    }

    @Test
    public void withTwoCardsDownloadsGoToTheSecondAndTheFirstsVideosPlayOffline() throws Exception {
        // Two temporary directories act as two mounted external cards.
        File first = Files.createTempDirectory("sd1").toFile(), second = Files.createTempDirectory("sd2").toFile();
        ShadowEnvironment.setExternalStorageState(first, Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(second, Environment.MEDIA_MOUNTED);
        new File(first, "MP4").mkdirs();
        new File(second, "MP4").mkdirs();
        // The video is on the first card only.
        Files.copy(VIDEO.toPath(), new File(first, "MP4/demo_video_1.mp4").toPath());
        // Attaching to an activity that lists both cards, then running initPolyKey again, picks
        // the download directory from them: the second card's MP4.
        new PolyvFlutterPlugin().onAttachedToActivity(new ActivityPluginBinding(new Activity() {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[]{first, second};
            }
        }));
        dart.call(CHANNEL, "initPolyKey", Arrays.asList("user", "read", "write"));
        assertEquals(new File(second, "MP4"), PolyvSDKClient.getInstance().getDownloadDir());
        DartSide.runMainLooper(50); // the mount info loads

        player("player");
        // Offline play still finds the copy on the first card, although new downloads go to the
        // second.
        assertNotNull(playVideo("demo_video", 0, 0, true, "preparedToPlayCallback"));
    }

    @Test
    public void sdSizesComeFromTheStorageBlocks() {
        // Registers 1000 blocks in all with 250 available; at a 4096-byte block size that gives
        // 1000 × 4096 = 4,096,000 total and 250 × 4096 = 1,024,000 available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
        assertEquals(4_096_000L, dart.call(CHANNEL, "getSDTotalSize", null).value);
        assertEquals(1_024_000L, dart.call(CHANNEL, "getSDAvailableSize", null).value);
    }

    @Test
    public void aViewIsMadeOnlyForItsOwnChannelAndReportsProgress() {
        // An empty channel name yields no view.
        assertNull(player(""));
        // The plugin's own channel name also yields no view.
        assertNull(player(CHANNEL));
        assertNotNull(player("player").getView().findViewById(R.id.polyv_video_view));
        // A new view starts reporting progress, with zeros, before any video plays.
        assertEquals(map("currentPlayTime", 0, "totalDuration", 0), dart.await("playbackProgressCallback", 3000).arguments);
    }

    @Test
    public void playVideoSeeksToTheHeadOrNearTheEndToTheTailThenPausesAndEnds() {
        PolyvVideoPlatformView view = player("player");
        // Preparing answers true, and right after it playbackStateCallback true and
        // playbackModeCallback false arrive.
        assertEquals(true, playVideo("demo_video", 10, 3, false, "preparedToPlayCallback").arguments);
        assertEquals(true, dart.await("playbackStateCallback", 0).arguments);
        assertEquals(false, dart.await("playbackModeCallback", 0).arguments);
        // A head of 10 leaves the player at second 10.
        assertEquals(10, view.getCurrentPositionSeconds());

        playVideo("demo_video", 55, 3, false, "preparedToPlayCallback");
        // A head of 55 does not leave the position at 55 but at 3, the value passed as tail.
        assertEquals(3, view.getCurrentPositionSeconds());
        assertEquals(false, dart.call("player", "switchVideoOrAudio", true).value);

        dart.calls.clear();
        assertEquals("success null", dart.call("player", "pause", null).toString());
        // Pausing is reported to Dart as playbackStateCallback false.
        assertEquals(false, dart.await("playbackStateCallback", 0).arguments);
        assertEquals("success null", dart.call("player", "seek", 59).toString());
        assertEquals("success null", dart.call("player", "play", null).toString());
        // After seeking to second 59 and playing, the video reaches its end within 3 s.
        assertEquals(true, dart.await("reachEndCallback", 3000).arguments);
        assertEquals("notImplemented", dart.call("player", "nothing", null).toString());
    }

    @Test
    public void playerErrorsReachDart() {
        player("player");
        // Online play of a vid the server lacks reports error 20014 with the player's message;
        // offline play of the same vid reports 30002.
        assertEquals(map("errorCode", 20014, "errorMsg", "视频id不正确，请设置正确的视频id进行播放"),
                playVideo("no_such_video", 0, 0, false, "playerErrorCallback").arguments);
        assertEquals(30002, ((Map<?, ?>) playVideo("no_such_video", 0, 0, true, "playerErrorCallback").arguments).get("errorCode"));
    }

    @Test
    public void castAuthInfoGivesThePlayAddressAndPosition() {
        player("player");
        Map<String, Object> args = map("polyVid", "demo_video", "quality", 1);
        BinaryMessenger.Reply reply = dart.call("player", "requestCastAuthInfo", args);
        // The answer comes only after the main looper runs, hence the 100 ms.
        DartSide.runMainLooper(100);
        assertEquals("error", reply.kind); // no video loaded yet

        playVideo("demo_video", 10, 0, false, "preparedToPlayCallback");
        reply = dart.call("player", "requestCastAuthInfo", args);
        DartSide.runMainLooper(100);
        // After playing from second 10, the answer is the backend's file URL with startPosition 10
        // and isEncrypt false, the keys the casting plugin's playVideo takes.
        assertEquals(map("playURL", backendUrl + "files/demo_video_1.mp4", "startPosition", 10, "isEncrypt", false), reply.value);
    }

    @Test
    public void toastsAndTimeFormats() {
        ToastUtils.showToastWithDetail(activity, "下载失败", "2");
        // The detail is put in parentheses after the message: "下载失败" and "2" give "下载失败(2)".
        assertEquals("下载失败(2)", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString());
        // 3661 s is 1 h 1 min 1 s, hence 01:01:01.
        assertEquals("01:01:01", DateUtils.formatSeconds(3661));
        // 125,000 ms is 2 min 5 s; with false, no hours field is shown.
        assertEquals("02:05", DateUtils.formatElapsedTime(125_000, false));
        // 1 h 2 min 3 s is 3600 + 120 + 3 = 3723 s, that is 3,723,000 ms.
        assertEquals(3_723_000L, DateUtils.parseHmsToMillis("01:02:03"));
        TimeZone zone = TimeZone.getDefault();
        // UTC makes the parse fixed: read in UTC, the time is 1 day, 3 h and 4 min after the
        // epoch, and the parts come out as 01, 03 and 04; the finally block restores the zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertArrayEquals(new String[]{"01", "03", "04"}, DateUtils.getTimeParts("1970-01-02 03:04:00"));
        } finally {
            TimeZone.setDefault(zone);
        }
        // 5 × 366 days back is at least five full years even across leap days.
        String fiveYearsAgo = DateUtils.formatDateTime(System.currentTimeMillis() - 5 * 366 * 86_400_000L);
        assertEquals("5年前", DateUtils.formatRelativeTime(fiveYearsAgo));
        // Text that does not parse as a date-time is returned unchanged.
        assertEquals("not a date-time at all", DateUtils.formatRelativeTime("not a date-time at all"));
    }
}
