/*
 * Robolectric tests of TXLivePlayActivity in TRTC mode. Each room is opened through LiveRoom and
 * driven from outside: TRTCCloud supplies the room members and the teacher's video, ImServer sends
 * group custom data and whiteboard messages, and TEduBoardController can fail the board init. The
 * tests then check which views show and what each video view plays. Every test starts with open,
 * which waits until the main frame shows and the spinner is gone. Each opened activity goes into
 * rooms so that tearDown can destroy it, stop teacher-1's video in room 1001 and close the
 * LiveRoom.
 */
package com.tencent.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.tencent_live_package.R;
import com.example.unions_233_flutter.DartSide;
import com.tencent.imsdk.v2.ImServer;
import com.tencent.live.view.TxLiveTouchFloatingView;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** TRTC playback beside the whiteboard in the live room (liveType 1). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrtcPlayTest {
    /**
     * Extension bytes that mark an ImServer custom message as whiteboard data; the last test shows
     * that such payloads reach the board view's sync data.
     */
    private static final byte[] BOARD_EXT = "TXWhiteBoardExt".getBytes();
    private LiveRoom live;
    /**
     * Holds every activity a test opened, even one left behind by a failed assertion, so tearDown
     * reaches them all.
     */
    private final List<TXLivePlayActivity> rooms = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        live = new LiveRoom();
    }

    @After
    public void tearDown() {
        // Destroying an activity takes student-1 out of its TRTC room (the closing test checks
        // this), so the next test starts with no members.
        rooms.forEach(TrtcPlayTest::destroy); // TRTC rooms are static: leave them
        TRTCCloud.stopPublishVideo("1001", "teacher-1");
        live.close();
    }

    private TXLivePlayActivity open(String liveId) throws Exception {
        // Type 1 is the TRTC mode; the first test shows that this token enters TRTC as student-1.
        TXLivePlayActivity room = live.open(1, liveId, "student-token");
        rooms.add(room);
        // TRTC starts once the chat page is in the group; the spinner goes when it or the board answers
        assertTrue(LiveRoom.waitFor(() -> LiveRoom.shown(room, R.id.txLiveFrame) && !LiveRoom.shown(room, R.id.loading_progress)));
        DartSide.runMainLooper(100);
        return room;
    }

    /**
     * The closing test destroys its activity itself, and the isDestroyed check keeps tearDown from
     * running onDestroy on it a second time.
     */
    private static void destroy(TXLivePlayActivity room) {
        if (!room.isDestroyed()) new Instrumentation().callActivityOnDestroy(room);
    }

    /**
     * Gives the container's first child, or null when it is empty; the swap moves the same view
     * objects, so tests compare these children to see where the board and the video sit.
     */
    private static View child(TXLivePlayActivity room, int id) {
        ViewGroup group = room.findViewById(id);
        return group.getChildCount() == 0 ? null : group.getChildAt(0);
    }

    /**
     * The event goes straight to the view, so x and y are relative to it; its down time and event
     * time are both now.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Runs the main looper after sending, so the activity has handled the event before the test
     * checks; 300 ends the live and 200 resumes it.
     */
    private static void customData(String event) {
        ImServer.sendCustomData("1001", event.getBytes());
        DartSide.runMainLooper(100);
    }

    private static boolean inRoom() {
        return TRTCCloud.members("1001").contains("student-1");
    }

    @Test
    public void entersWithTheTokensUserShowsBoardAndTeachersVideoThatThePlayButtonStopsAndStarts() throws Exception {
        TXLivePlayActivity room = open("1001");
        // Exactly one member: the student joined once, and tearDown removed every earlier test's
        // members.
        assertEquals(Arrays.asList("student-1"), TRTCCloud.members("1001"));
        assertTrue(child(room, R.id.txLiveFrame) instanceof TEduBoardController.BoardView);
        assertTrue(LiveRoom.shown(room, R.id.frameboard) && !LiveRoom.shown(room, R.id.loading_progress));
        TXCloudVideoView video = (TXCloudVideoView) child(room, R.id.board_view_container);
        // The floating window's video has no source until the teacher publishes.
        assertNull(video.getSource());

        TRTCCloud.publishVideo("1001", "teacher-1");
        // Binding the publisher's stream is asynchronous, hence waitFor.
        assertTrue(LiveRoom.waitFor(() -> "teacher-1".equals(video.getSource())));
        assertTrue(LiveRoom.shown(room, R.id.layoutcontroller));

        // One button toggles: the first click pauses the teacher's video and the second resumes
        // it.
        LiveRoom.click(room, R.id.abtplaypause);
        assertTrue(video.isPaused());
        LiveRoom.click(room, R.id.abtplaypause);
        assertFalse(video.isPaused());
    }

    @Test
    public void aBoardInitErrorOrARefusedRoomIdEndsTheSpinnerAndOnlyTheRoomIdIsToasted() throws Exception {
        TEduBoardController.failNextInit(12, "no board");
        TXLivePlayActivity room = open("1001");
        // A failed board init does not stop TRTC: the student is in, and the spinner is gone with
        // no board, no floating window and no toast.
        assertTrue(inRoom());
        assertFalse(LiveRoom.shown(room, R.id.loading_progress) || LiveRoom.shown(room, R.id.frameboard));
        assertNull(child(room, R.id.txLiveFrame));
        assertNull(ShadowToast.getLatestToast());

        room = open("1000000001"); // ten digits: TRTC answers -3301
        assertFalse(LiveRoom.shown(room, R.id.loading_progress));
        assertTrue(TRTCCloud.members("1000000001").isEmpty());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv);
        // The toast text is the room-id error string followed by the code in brackets, here
        // "(-3301)".
        assertEquals(room.getString(R.string.live_string_roomid_exception) + "(-3301)", toast.getText().toString());
    }

    @Test
    public void theLineSwitchToCdnTheLivesEndAndClosingTheRoomLeaveTrtcFirst() throws Exception {
        TXLivePlayActivity room = open("1001");
        TRTCCloud.publishVideo("1001", "teacher-1");
        TXCloudVideoView video = (TXCloudVideoView) child(room, R.id.board_view_container);
        assertTrue(LiveRoom.waitFor(() -> "teacher-1".equals(video.getSource())));

        LiveRoom.click(room, R.id.liveTypeTxt);
        // Picking CDN leaves TRTC, hides the floating window and clears the teacher's video.
        LiveRoom.click(room, R.id.liveTypeTxt1);
        assertFalse(inRoom() || LiveRoom.shown(room, R.id.frameboard));
        assertNull(video.getSource());
        TXCloudVideoView cdn = room.findViewById(R.id.cdnVideoView);
        assertEquals("rtmp://localhost/live/1001", cdn.getSource());

        LiveRoom.click(room, R.id.liveTypeTxt);
        LiveRoom.click(room, R.id.liveTypeTxt2);
        assertNull(cdn.getSource());
        // Back on TRTC the teacher's video returns without being published again.
        assertTrue(LiveRoom.waitFor(() -> inRoom() && "teacher-1".equals(video.getSource())));

        customData("{event:300}"); // the live ends
        assertFalse(inRoom() || LiveRoom.shown(room, R.id.txLiveFrame));
        assertTrue(LiveRoom.shown(room, R.id.ivdefaultBg));

        customData("{event:200}"); // it goes on
        assertTrue(LiveRoom.waitFor(TrtcPlayTest::inRoom));
        room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(room.isFinishing());
        destroy(room); // as the system does with a finished activity
        assertFalse(inRoom());
    }

    @Test
    public void theSwitchButtonOrATapSwapsVideoAndBoardAndAClosedWindowComesBackOnTheNextTap() throws Exception {
        TXLivePlayActivity room = open("1001");
        View board = child(room, R.id.txLiveFrame);
        View video = child(room, R.id.board_view_container);
        LiveRoom.click(room, R.id.abtvideoboardswitch);
        assertSame(video, child(room, R.id.txLiveFrame));
        assertSame(board, child(room, R.id.board_view_container));

        View floating = room.findViewById(R.id.frameboard);
        DartSide.runMainLooper(1600);
        // A down and an up at one point with no move in between is a tap, which swaps the views
        // back.
        touch(floating, MotionEvent.ACTION_DOWN, 20, 60);
        touch(floating, MotionEvent.ACTION_UP, 20, 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(board, child(room, R.id.txLiveFrame));

        LiveRoom.click(room, R.id.abtclose);
        assertFalse(floating.isShown());
        LiveRoom.click(room, R.id.abtvideoboardswitch);
        assertTrue(floating.isShown());
        assertSame(board, child(room, R.id.txLiveFrame)); // shown again, not swapped
    }

    @Test
    public void theFloatingWindowStartsAtItsOrientationsPointDragsInsideTheRoomAndClipsItsCorners() throws Exception {
        TXLivePlayActivity room = open("1001");
        TxLiveTouchFloatingView floating = room.findViewById(R.id.frameboard);
        float density = room.getResources().getDisplayMetrics().density;
        // Taking the shorter and longer sides keeps the expected points right whichever way the
        // default display is oriented.
        int shorter = Math.min(room.getResources().getDisplayMetrics().widthPixels, room.getResources().getDisplayMetrics().heightPixels);
        int longer = Math.max(room.getResources().getDisplayMetrics().widthPixels, room.getResources().getDisplayMetrics().heightPixels);
        // Portrait start: with a width of 720 px and density 2, x = 720 − 368 = 352 and y = 700,
        // to within a pixel.
        assertEquals(shorter - 184 * density, floating.getX(), 1);
        assertEquals(350 * density, floating.getY(), 1);

        Configuration rotated = new Configuration(room.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        room.getWindow().getDecorView().dispatchConfigurationChanged(rotated);
        assertEquals(longer - 200 * density, floating.getX(), 1);
        assertEquals(30 * density, floating.getY(), 1);

        rotated.orientation = Configuration.ORIENTATION_PORTRAIT;
        room.getWindow().getDecorView().dispatchConfigurationChanged(rotated);
        float x = floating.getX();
        float y = floating.getY();
        touch(floating, MotionEvent.ACTION_DOWN, 20, 60);
        // A down at (20, 60) and a move to (10, 0) is a step of (−10, −60), which the window
        // follows exactly.
        touch(floating, MotionEvent.ACTION_MOVE, 10, 0);
        assertEquals(x - 10, floating.getX(), 0);
        assertEquals(y - 60, floating.getY(), 0);
        // A move far past the top-left stops the window at (0, 0): dragging is kept inside the
        // room.
        touch(floating, MotionEvent.ACTION_MOVE, -1000, -1000);
        touch(floating, MotionEvent.ACTION_UP, -1000, -1000);
        assertEquals(0, floating.getX(), 0);
        assertEquals(0, floating.getY(), 0);

        View container = room.findViewById(R.id.board_view_container);
        Bitmap bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        // Shifting by 24 leaves the alpha byte: 0 at the corner means the corner is clipped, while
        // 0xFF at the middle of the top edge means the video is drawn there.
        assertEquals(0, bitmap.getPixel(0, 0) >>> 24); // the video's black is cut off at the corner
        assertEquals(0xFF, bitmap.getPixel(container.getWidth() / 2, 1) >>> 24);
    }

    @Test
    public void whiteboardMessagesReachTheBoardAndTheFirstEndsTheSpinner() throws Exception {
        TXLivePlayActivity room = open("1001");
        LiveRoom.click(room, R.id.liveTypeTxt);
        LiveRoom.click(room, R.id.liveTypeTxt1);
        LiveRoom.click(room, R.id.liveTypeTxt);
        room.findViewById(R.id.liveTypeTxt2).performClick(); // back to TRTC: the spinner shows
        ImServer.sendCustom("1001", "teacher-1", new byte[]{1}, BOARD_EXT);
        assertTrue(LiveRoom.shown(room, R.id.loading_progress));
        // Runs one task at a time, so the loop stops at the task that hides the spinner, before
        // the board's init answer has run.
        while (LiveRoom.shown(room, R.id.loading_progress)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(LiveRoom.shown(room, R.id.frameboard)); // the board has not answered its init yet

        ImServer.sendCustom("1001", "teacher-1", new byte[]{2}, BOARD_EXT);
        DartSide.runMainLooper(100);
        // Both payloads arrived in order, [1] then [2], so the one sent before the spinner went
        // was not lost.
        List<byte[]> data = ((TEduBoardController.BoardView) child(room, R.id.txLiveFrame)).getSyncData();
        assertEquals(2, data.size());
        assertEquals(2, data.get(1)[0]);
    }
}
