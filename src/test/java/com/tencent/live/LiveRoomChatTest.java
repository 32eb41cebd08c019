/*
 * Robolectric tests for the live room's IM side: each test builds a LiveRoom, which starts a
 * backend and resets ImServer, then opens live 1001 and pushes events through ImServer. These
 * events are logins, kicks, group entries, custom data, messages and injected error codes, and the
 * test asserts what the room shows in response. Errors set with ImServer.setError before open take
 * effect during the room's own login or join. The helpers find the chat fragment among the room's
 * fragments and build message rows straight from the chat ListView's adapter. ImServer also
 * records what the room sends, so lastSent and getNickName read back the room's own requests.
 */
package com.tencent.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.example.tencent_live_package.R;
import com.example.unions_233_flutter.DartSide;
import com.solnevik.activity.E04_CoolViewActivity;
import com.tencent.imsdk.v2.ImServer;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.live.bean.TxLiveMessageEntity;
import com.tencent.live.fragment.TxLiveInteractChatFragment;
import com.tencent.live.service.TxLiveLogin;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.teduboard.TEduBoardController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** The live room on Tencent IM: login, the introduction page, the chat page (joining, messages, sending, nickname). */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomChatTest {
    /**
     * A fresh room for each test; tearDown stops its backend.
     */
    private LiveRoom live;

    @Before
    public void setUp() throws Exception {
        live = new LiveRoom();
    }

    @After
    public void tearDown() {
        live.close();
    }

    /** Opens live 1001 and waits for its pages and the IM answers (a cold start takes longer than open waits). */
    private TXLivePlayActivity open(int liveType) throws Exception {
        // Opens live "1001" with "student-token" and the given liveType.
        TXLivePlayActivity room = live.open(liveType, "1001", "student-token");
        // The pager's adapter is set only once the pages are built, which waits on the IM answers;
        // the 100 ms after it lets the fragments attach.
        LiveRoom.waitFor(() -> ((ViewPager) room.findViewById(R.id.viewPage)).getAdapter() != null);
        DartSide.runMainLooper(100);
        return room;
    }

    private static TxLiveInteractChatFragment chat(TXLivePlayActivity room) {
        // Takes the first chat fragment; get throws if the room has none.
        return (TxLiveInteractChatFragment) room.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TxLiveInteractChatFragment).findFirst().get();
    }

    private static ListView list(TXLivePlayActivity room) {
        return chat(room).getView().findViewById(R.id.xlvmessagelist);
    }

    /** The row the chat list shows for message i. */
    private static View row(TXLivePlayActivity room, int i) {
        // A fresh row built with a null convertView gives message i's row whatever the ListView
        // has laid out.
        ListView list = list(room);
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static int faces(View row) {
        // Faces are image spans over the text, so "大家好[微笑]" counts 1; plain text that is not
        // Spanned counts 0.
        CharSequence content = ((TextView) row.findViewById(R.id.tvcontent)).getText();
        return content instanceof Spanned ? ((Spanned) content).getSpans(0, content.length(), ImageSpan.class).length : 0;
    }

    private static String lastSent() {
        // The text of the last message ImServer holds for group 1001, which is what the room sent
        // most recently.
        List<V2TIMMessage> sent = ImServer.getMessages("1001");
        return sent.get(sent.size() - 1).getTextElem().getText();
    }

    /**
     * IME_ACTION_SEND runs the input's send action as the keyboard's send key would, and 100 ms
     * lets the send finish.
     */
    private static void send(EditText input, String text) {
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        DartSide.runMainLooper(100);
    }

    /**
     * The icon is compared by ConstantState because two loads of one drawable resource give
     * separate Drawable objects that share it.
     */
    private static void assertStatus(TXLivePlayActivity room, int text, int icon, int color) {
        TextView status = room.findViewById(R.id.tvlivestatus);
        assertEquals(room.getString(text), text(status));
        assertEquals(room.getColor(color), status.getCurrentTextColor());
        assertEquals(room.getDrawable(icon).getConstantState(), status.getCompoundDrawables()[0].getConstantState());
    }

    @Test
    public void theRoomLogsInToImAndBeingKickedOfflineClosesItAndLogsOut() throws Exception {
        TXLivePlayActivity room = open(2);
        // After open the room is logged in and TxLiveLogin holds the SDK app id from login.
        assertEquals(1400000001, TxLiveLogin.getSdkAppId());
        assertEquals(V2TIMManager.V2TIM_STATUS_LOGINED, V2TIMManager.getInstance().getLoginStatus());
        // A kick finishes the room and toasts txlive_kickedoff_msg.
        ImServer.kickOffline();
        assertTrue(LiveRoom.waitFor(room::isFinishing));
        assertEquals(room.getString(R.string.txlive_kickedoff_msg), ShadowToast.getTextOfLatestToast());
        // The test drives onDestroy itself; destroying the room logs out, and the SDK app id drops
        // back to 0.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(room);
        assertTrue(LiveRoom.waitFor(() -> TxLiveLogin.getSdkAppId() == 0));
    }

    @Test
    public void aFailedLoginBuildsThePagesWithoutTheChatAndNoWatchCount() throws Exception {
        // With login failing with 70001, the room still builds two pages without the chat, toasts
        // a text with the code, shows "-" as the watch count and keeps the not-started status.
        ImServer.setError("login", 70001);
        TXLivePlayActivity room = open(2);
        assertEquals(2, ((ViewPager) room.findViewById(R.id.viewPage)).getAdapter().getCount());
        assertFalse(LiveRoom.shown(room, R.id.imChat));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("70001"));
        assertEquals("-人观看", text(room.findViewById(R.id.tvwatchcount)));
        assertStatus(room, R.string.txlive_livestatus_notstart, R.drawable.txlive_icon_status, R.color.color_666666);
    }

    @Test
    public void theIntroductionShowsTheLiveAndTheGroupsEventsReachTheRoom() throws Exception {
        TXLivePlayActivity room = open(2);
        assertEquals("会计基础 直播第一讲", text(room.findViewById(R.id.title_tv)));
        // The cover starts with the placeholder advertisement image and counts as loaded once its
        // drawable has another constant state.
        ImageView cover = room.findViewById(R.id.live_cover_iv);
        Drawable.ConstantState placeholder = room.getDrawable(R.drawable.imformation_moren_advertisement).getConstantState();
        assertTrue(LiveRoom.waitFor(() -> cover.getDrawable() != null && cover.getDrawable().getConstantState() != placeholder));
        assertEquals("主讲老师：王老师", text(room.findViewById(R.id.tvteachername)));
        // The introduction's WebView loads files/intro.html under the backend's URL.
        assertEquals(System.getProperty("backend.url") + "files/intro.html", shadowOf((WebView) room.findViewById(R.id.webview)).getLastLoadedUrl());
        TextView watching = room.findViewById(R.id.tvwatchcount);
        assertEquals("1人观看", text(watching));
        // Another user entering the group raises the watch count from 1 to 2, and leaving lowers
        // it back to 1.
        ImServer.enterGroup("1001", "student-2");
        assertTrue(LiveRoom.waitFor(() -> text(watching).equals("2人观看")));
        ImServer.leaveGroup("1001", "student-2");
        assertTrue(LiveRoom.waitFor(() -> text(watching).equals("1人观看")));

        TXCloudVideoView video = room.findViewById(R.id.cdnVideoView);
        // Custom group data drives playback: 220 pauses the video and shows the wait image, 221
        // resumes, 300 hides the live frame with the ended status, and 200 shows the frame with
        // the living status.
        ImServer.sendCustomData("1001", "{event:220}".getBytes());
        assertTrue(LiveRoom.waitFor(() -> video.isPaused() && LiveRoom.shown(room, R.id.iv_live_wait)));
        ImServer.sendCustomData("1001", "{event:221}".getBytes());
        assertTrue(LiveRoom.waitFor(() -> !video.isPaused() && !LiveRoom.shown(room, R.id.iv_live_wait)));
        ImServer.sendCustomData("1001", "{event:300}".getBytes());
        assertTrue(LiveRoom.waitFor(() -> !LiveRoom.shown(room, R.id.txcdnLiveFrame)));
        assertStatus(room, R.string.txlive_livestatus_liveend, R.drawable.txlive_icon_endlive, R.color.color_666666);
        ImServer.sendCustomData("1001", "{event:200}".getBytes());
        String living = room.getString(R.string.txlive_livestatus_living);
        assertTrue(LiveRoom.waitFor(() -> LiveRoom.shown(room, R.id.txcdnLiveFrame) && text(room.findViewById(R.id.tvlivestatus)).equals(living)));
        assertStatus(room, R.string.txlive_livestatus_living, R.drawable.txlive_icon_living, R.color.C4);
    }

    @Test
    public void aFailedJoinShowsTheFailureViewWhoseButtonJoinsAgainAndJoiningPlays() throws Exception {
        // A join failing with 10010 leaves the chat page on its failure view and the video without
        // a source.
        ImServer.setError("joinGroup", 10010);
        TXLivePlayActivity room = open(2);
        View page = chat(room).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.commonfailview).getVisibility());
        TXCloudVideoView video = room.findViewById(R.id.cdnVideoView);
        assertNull(video.getSource());
        ImServer.setError("joinGroup", 10013); // already a member: counts as joined
        page.findViewById(R.id.faildatabtn).performClick();
        assertTrue(LiveRoom.waitFor(() -> page.findViewById(R.id.succeedview).getVisibility() == View.VISIBLE
                && "rtmp://localhost/live/1001".equals(video.getSource())));
    }

    @Test
    public void ownersAndMembersMessagesShowOnceAndBoardDataGoesToTheBoard() throws Exception {
        TXLivePlayActivity room = open(1);
        // The profile gives teacher-1 the name shown on that sender's rows.
        ImServer.setProfile("teacher-1", "王老师", "");
        // Of the messages below, only three make rows: the owner's text, the member's text
        // starting with "setUnionMemberMsg:", and the owner's image. The text without a prefix and
        // "{event:100}" make none, and the board data goes to the board.
        ImServer.sendText("1001", "teacher-1", "setOwnerUserMsg:大家好[微笑]", null);
        ImServer.sendText("1001", "student-2", "没有前缀", null);
        ImServer.sendText("1001", "student-2", "{event:100}", null);
        // The last argument lists the users the message mentions; it includes the viewer, 42, so
        // the row is marked as an @ message.
        ImServer.sendText("1001", "student-2", "setUnionMemberMsg:@小张", "student-3,42");
        String base = System.getProperty("backend.url");
        ImServer.sendImage("1001", "teacher-1", "setOwnerUserMsg:", base + "files/logo.png", base + "files/teacher.png", 64, 64);
        ImServer.sendCustom("1001", "teacher-1", "board-1".getBytes(), "TXWhiteBoardExt".getBytes());
        ListView list = list(room);
        // Waits for exactly three rows.
        assertTrue(LiveRoom.waitFor(() -> list.getAdapter().getCount() == 3));

        View teacher = row(room, 0);
        assertEquals("王老师", text(teacher.findViewById(R.id.tvusername)));
        assertEquals(room.getString(R.string.txlive_identity_teacher), text(teacher.findViewById(R.id.tvuseridentity)));
        assertEquals("大家好[微笑]", text(teacher.findViewById(R.id.tvcontent)));
        assertEquals(1, faces(teacher));
        // Rows from members hide the identity label that the teacher's row shows.
        assertEquals(View.GONE, row(room, 1).findViewById(R.id.tvuseridentity).getVisibility());
        assertTrue(((TxLiveMessageEntity) list.getAdapter().getItem(1)).isAtMessage());

        // a row reused for the first message before the thumbnail it asked for arrives: not shown there
        ImageView reused = list.getAdapter().getView(0, row(room, 2), list).findViewById(R.id.messageImg);
        // Once a file appears in txliveimg the thumbnail download has ended; a further second
        // passes, yet row 2's view rebound to message 0 stays without that image.
        assertTrue(LiveRoom.waitFor(() -> room.getExternalFilesDir("txliveimg").list().length > 0));
        DartSide.runMainLooper(1000);
        assertNull(reused.getDrawable());

        View image = row(room, 2);
        ImageView thumb = image.findViewById(R.id.messageImg);
        assertTrue(LiveRoom.waitFor(() -> thumb.getDrawable() != null));
        // Tapping the image opens E04_CoolViewActivity with a "path" extra; the file there has the
        // length of teacher.png, the image sent after logo.png.
        image.findViewById(R.id.messageImgLayout).performClick();
        assertTrue(LiveRoom.waitFor(() -> shadowOf(room).peekNextStartedActivity() != null));
        Intent viewer = shadowOf(room).getNextStartedActivity();
        assertEquals(E04_CoolViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(new File("examples/backend/files/teacher.png").length(), new File(viewer.getStringExtra("path")).length());

        // The board view is the first child of txLiveFrame, and its first sync data is the custom
        // message's bytes "board-1".
        TEduBoardController.BoardView board = (TEduBoardController.BoardView) ((ViewGroup) room.findViewById(R.id.txLiveFrame)).getChildAt(0);
        assertEquals("board-1", new String(board.getSyncData().get(0)));

        // the service hands the first message over again: it stays shown once
        Field field = TxLiveInteractChatFragment.class.getDeclaredField("v2TIMAdvancedMsgListener");
        // Reflection reaches the chat's message listener, so message 0 can be delivered a second
        // time; the count stays at 3.
        field.setAccessible(true);
        ((V2TIMAdvancedMsgListener) field.get(chat(room))).onRecvNewMessage(ImServer.getMessages("1001").get(0));
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void sendingShowsTextAndFacesRefusesEmptyTextAndMutedSendersGetTheDialog() throws Exception {
        TXLivePlayActivity room = open(2);
        View page = chat(room).getView();
        EditText input = page.findViewById(R.id.input_et);
        // Text of only spaces is refused with txlive_chat_toast_send_text_empty and sends nothing.
        send(input, "  ");
        assertEquals(room.getString(R.string.txlive_chat_toast_send_text_empty), LiveRoom.lastToast());
        send(input, "老师好");
        assertTrue(LiveRoom.waitFor(() -> list(room).getAdapter().getCount() == 1));
        // Sent text gets the "setUnionMemberMsg:" prefix, the input is cleared and the own row
        // shows "学员" plus the txlive_identity_myself suffix.
        assertEquals("setUnionMemberMsg:老师好", lastSent());
        assertEquals("", text(input));
        View own = row(room, 0);
        assertEquals("学员" + room.getString(R.string.txlive_identity_myself), text(own.findViewById(R.id.tvusername)));
        assertEquals("老师好", text(own.findViewById(R.id.tvcontent)));

        page.findViewById(R.id.toggle_emoji_iv).performClick(); // the keyboard
        page.findViewById(R.id.toggle_emoji_iv).performClick(); // the faces
        RecyclerView faces = page.findViewById(R.id.emoji_rv);
        assertTrue(LiveRoom.waitFor(() -> faces.getChildCount() > 0));
        // Tapping the first face sends "[微笑]" at once, and its row shows one face span.
        faces.getChildAt(0).performClick();
        assertTrue(LiveRoom.waitFor(() -> list(room).getAdapter().getCount() == 2));
        assertEquals("setUnionMemberMsg:[微笑]", lastSent());
        assertEquals(1, faces(row(room, 1)));

        // A send failing with 20012 shows the txlive_forbiddenspeakmsg dialog and adds no row.
        ImServer.setError("sendGroupTextMessage", 20012);
        send(input, "还能说话吗");
        assertEquals(room.getString(R.string.txlive_forbiddenspeakmsg), text(ShadowDialog.getLatestDialog().findViewById(R.id.tips_message)));
        assertEquals(2, list(room).getAdapter().getCount());

        // a page without the viewer's IM id has no input bar, and its send action only toasts
        TxLiveInteractChatFragment anonymous = TxLiveInteractChatFragment.newInstance("1001", "", "42");
        // commitNow attaches the fragment at once, so its view can be read right away.
        room.getSupportFragmentManager().beginTransaction().add(anonymous, "anonymous").commitNow();
        assertEquals(View.GONE, anonymous.getView().findViewById(R.id.bottom_parent_ly).getVisibility());
        send(anonymous.getView().findViewById(R.id.input_et), "你好");
        assertEquals(room.getString(R.string.txlive_chat_cannot_send), LiveRoom.lastToast());
    }

    @Test
    public void theOwnAvatarSetsTheNicknameButNotAnEmptyOne() throws Exception {
        TXLivePlayActivity room = open(2);
        send(chat(room).getView().findViewById(R.id.input_et), "大家好");
        assertTrue(LiveRoom.waitFor(() -> list(room).getAdapter().getCount() == 1));
        View own = row(room, 0);
        // Confirming the nickname dialog with an empty input toasts live_string_24; the second try
        // with text sets the nickname of "student-1" in ImServer and toasts live_string_25.
        own.findViewById(R.id.ivuserhead).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(room.getString(R.string.live_string_24), LiveRoom.lastToast());
        own.findViewById(R.id.ivuserhead).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.input)).setText("小张同学");
        again.findViewById(R.id.confirm).performClick();
        DartSide.runMainLooper(100);
        assertEquals("小张同学", ImServer.getNickName("student-1"));
        assertEquals(room.getString(R.string.live_string_25), LiveRoom.lastToast());

        // the own row reused for another user's message: its avatar opens no dialog
        ImServer.sendText("1001", "student-2", "setUnionMemberMsg:你好", null);
        assertTrue(LiveRoom.waitFor(() -> list(room).getAdapter().getCount() == 2));
        // Rebinding the own row to student-2's message; the shown-dialog count is then unchanged
        // after the avatar click.
        View reused = list(room).getAdapter().getView(1, own, list(room));
        int dialogs = ShadowDialog.getShownDialogs().size();
        reused.findViewById(R.id.ivuserhead).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
