/*
 * Robolectric tests for the live room's handout tab: each test opens a room through LiveRoom as
 * user 42, switches to the handout tab and reads the rows of its list as "title state" strings.
 * Download states come from MaterialDatabase rows that the test inserts before opening, keyed by
 * user "42" and lecture id; setUp first deletes that user's rows. The failure cases change the
 * backend in three ways: a live with no handout list, a data file without the list route, or a
 * stopped server. Tapping a row downloads the handout, reports an error, or opens PDFViewActivity
 * with the handout's entity.
 */
package com.tencent.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.tencent_live_package.R;
import com.example.unions_233_flutter.DartSide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnevik.activity.PDFViewActivity;
import com.solnevik.db.MaterialDatabase;
import com.solnevik.union.entitys.MaterialsDataEntiy;
import com.tencent.live.entitys.LiveHandoutDbDataEntiy;
import com.tencent.live.fragment.LiveHandoutFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BackendServer;

/** The room's handout page: rows with their states, the failure views, tapping a row. */
@RunWith(RobolectricTestRunner.class)
public class LiveHandoutPageTest {
    /**
     * Used for string resources and for the external files directory where downloads land.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The refresh test replaces this with a room on other backend data; tearDown closes whichever
     * room is current.
     */
    private LiveRoom live;
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh backend server and app start.
        live = new LiveRoom();
        MaterialDatabase.getInstance(app).deleteByUserId("42"); // the database singleton outlives a test
    }

    @After
    public void tearDown() {
        live.close();
    }

    /**
     * Inserts a download state for user 42 and one lecture; in the first test lectures 8, 9 and 10
     * show up as the first three rows in that order.
     */
    private void record(String lectureId, int state) {
        LiveHandoutDbDataEntiy row = new LiveHandoutDbDataEntiy();
        row.setUserId("42");
        row.setLectureId(lectureId);
        row.setDownloadState(state);
        MaterialDatabase.getInstance(app).insert(row);
    }

    /** Opens the live's room (user 42) and its handout tab; returns the handout page. */
    private View handoutPage(String liveId) throws Exception {
        // The room is opened for live liveId with the token "student-token", which the retry
        // request is later seen to carry.
        TXLivePlayActivity room = live.open(2, liveId, "student-token");
        room.findViewById(R.id.handout).performClick();
        // 100 ms lets the tab switch add the handout fragment before the fragment list is
        // searched.
        DartSide.runMainLooper(100);
        // The first LiveHandoutFragment found supplies the page; if there is none the helper fails
        // the test with an AssertionError.
        for (Fragment fragment : room.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LiveHandoutFragment) return fragment.getView();
        }
        throw new AssertionError("no handout page");
    }

    /**
     * Each row yields its title and state joined by one space, kept in list order.
     */
    private static List<String> rows(View page) {
        ViewGroup list = page.findViewById(R.id.ll_live_handout_add);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_live_handout_child_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_live_statue)).getText());
        }
        return rows;
    }

    /**
     * row is the zero-based child index in the handout list, and the click goes to that row's
     * download area.
     */
    private static void tap(View page, int row) {
        DartSide.runMainLooper(600); // past the rows' fast-click window
        ((ViewGroup) page.findViewById(R.id.ll_live_handout_add)).getChildAt(row).findViewById(R.id.al_live_handout_down).performClick();
    }

    @Test
    public void listsTheLivesHandoutsEachWithItsStateFromTheDatabase() throws Exception {
        record("8", MaterialDatabase.DOWN_TYPE_ONE);
        record("9", MaterialDatabase.DOWN_TYPE_TWO);
        record("10", MaterialDatabase.DOWN_TYPE_THREE);
        // The first three rows follow the inserted states ONE, TWO and THREE; the fourth is shown
        // as failed.
        assertEquals(Arrays.asList("第一讲 讲义 下载", "第二讲 讲义 下载中", "第三讲 讲义 已下载", "第四讲 讲义 下载失败"),
                rows(handoutPage("1001")));
    }

    @Test
    public void aFailedListShowsTheFailureViewWhoseButtonAsksForTheListAgain() throws Exception {
        View page = handoutPage("1003"); // the backend has no handout list for live 1003: the room passes an empty one
        // The failure view is shown while the success view is GONE.
        assertTrue(page.findViewById(R.id.commonfailview).isShown());
        assertEquals(View.GONE, page.findViewById(R.id.succeedview).getVisibility());
        // The request count taken before the click marks where the retry's request will appear in
        // backend.requests.
        int requests = live.backend.requests.size();
        page.findViewById(R.id.faildatabtn).performClick();
        assertTrue(LiveRoom.waitFor(() -> live.backend.requests.size() > requests));
        // The retry asks for the list again with the live id and the room's token.
        assertTrue(live.backend.requests.get(requests).startsWith("GET /api/live/wordList?liveId=1003 token=student-token"));
        // The retry ends in the failure view again and not in the loading view.
        assertTrue(LiveRoom.waitFor(() -> page.findViewById(R.id.commonfailview).isShown() && !page.findViewById(R.id.uploadview).isShown()));
    }

    @Test
    public void aRefreshThatCannotReachTheBackendShowsTheNoNetworkViewAndAServerErrorToastsItsText() throws Exception {
        // Stops the default room's backend before a new room is built on the altered data file.
        live.close();
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("examples/backend/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonObject("api").remove("/api/live/wordList"); // the backend answers it with a plain-text 404
        File dataFile = temp.newFile("data.json");
        // The altered data lives in a TemporaryFolder file, which the rule removes after the test.
        Files.write(dataFile.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        live = new LiveRoom(dataFile);
        View page = handoutPage("1003");

        // With the server stopped the retry cannot connect, and the failure image becomes
        // default_no_internet.
        live.backend.stop();
        page.findViewById(R.id.faildatabtn).performClick();
        ImageView image = page.findViewById(R.id.failimage);
        assertTrue(LiveRoom.waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.default_no_internet));
        assertTrue(page.findViewById(R.id.commonfailview).isShown());

        // A new server on the same data gets a new URL; setting backend.url points the page's next
        // request at it, and finally stops it even when the wait fails.
        BackendServer backend = new BackendServer(dataFile);
        System.setProperty("backend.url", backend.start());
        try {
            page.findViewById(R.id.faildatabtn).performClick();
            // The null check comes first because lastToast reads the latest toast without checking
            // for one.
            assertTrue(LiveRoom.waitFor(() -> ShadowToast.getLatestToast() != null && LiveRoom.lastToast().equals("not found")));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void tappingARowDownloadsItWaitsForItOrOpensTheReader() throws Exception {
        // Setup clears earlier rows, so only lectures 8 and 10 have a state in this test.
        record("8", MaterialDatabase.DOWN_TYPE_ONE);
        record("10", MaterialDatabase.DOWN_TYPE_THREE);
        View page = handoutPage("1001");
        // Tapping row 1 toasts e03_string_16.
        tap(page, 1);
        assertEquals(app.getString(R.string.e03_string_16), LiveRoom.lastToast());

        // Row 0 downloads: a dialog shows while the download runs, closes once it is done, and the
        // row then reads 已下载.
        tap(page, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(LiveRoom.waitFor(() -> !dialog.isShowing()));
        assertEquals("第一讲 讲义 已下载", rows(page).get(0));

        tap(page, 3); // failed before; the backend has no file for it
        // The failed download toasts the row's own title and state and requests /files/lost.pdf
        // from the backend, and its dialog is closed.
        assertTrue(LiveRoom.waitFor(() -> LiveRoom.lastToast().equals("第四讲 讲义 下载失败")));
        assertTrue(live.backend.requests.stream().anyMatch(request -> request.startsWith("GET /files/lost.pdf")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Row 0 is now downloaded, so the tap opens the reader and no download starts.
        tap(page, 0);
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), reader.getComponent().getClassName());
        // The intent carries the handout under "materialsDataEntiy" with datum id 7, the row
        // title, user "42" and source type 4, the same values PDFViewActivityTest builds by hand.
        MaterialsDataEntiy handout = (MaterialsDataEntiy) reader.getSerializableExtra("materialsDataEntiy");
        assertEquals(7, handout.getDatumId());
        assertEquals("第一讲 讲义", handout.getTitle());
        assertEquals("42", handout.getUserId());
        assertEquals(4, handout.getSourceFromType());
        File file = new File(handout.getLoadPath());
        // The downloaded file lies in liveHandoutDown and has the same length as the backend's
        // example handout.
        assertEquals(app.getExternalFilesDir("liveHandoutDown"), file.getParentFile());
        assertEquals(new File("examples/backend/files/handout.pdf").length(), file.length());

        // With external storage unmounted, the download ends in sd_error and its dialog closes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        tap(page, 3); // a new dialog, closed by the download's storage error
        assertTrue(LiveRoom.waitFor(() -> LiveRoom.lastToast().equals(app.getString(R.string.sd_error))));
        assertTrue(LiveRoom.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }
}
