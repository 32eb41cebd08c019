/*
 * Robolectric tests of LiveHandoutDownload, MaterialDatabase and LiveHandoutDownManager.
 * LiveHandoutDownload fetches the file that a LiveHandoutBean names from a local BackendServer. It
 * then broadcasts a finish or error intent and records the handout in MaterialDatabase. The
 * backend starts before each test and stops after it. Downloads run off the main thread and report
 * back through the main looper, so every check goes through await. The last test works on
 * MaterialDatabase directly and through LiveHandoutDownManager.
 */
package com.tencent.live.down;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.example.tencent_live_package.R;
import com.solnevik.db.MaterialDatabase;
import com.solnevik.view.dialog.LoadingDialog;
import com.tencent.live.entitys.LiveHandoutBean;
import com.tencent.live.entitys.LiveHandoutDbDataEntiy;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/** Downloading a handout from the stand-in backend and the handout records. */
@RunWith(RobolectricTestRunner.class)
public class LiveHandoutDownTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendServer backend;
    private String url;

    public LiveHandoutDownTest() throws Exception {
        backend = new BackendServer(new File("examples/backend/data.json"));
    }

    @Before
    public void start() {
        // The address start gives must end in a slash, since file paths are appended to it, as in
        // url + "files/handout.pdf".
        url = backend.start();
    }

    @After
    public void stop() {
        backend.stop();
    }

    private LiveHandoutBean bean(String id, String link) {
        // The id goes into the JSON unquoted and also into the title: for id 8 the title is 第8讲,
        // which the error test checks.
        LiveHandoutBean bean = LiveHandoutBean.getLiveHandoutBean("{\"id\":" + id + ",\"courseName\":\"第" + id + "讲\",\"lmDownloadUrl\":\"" + link + "\"}");
        bean.setUserId("u2");
        bean.setLiveId("l1");
        return bean;
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 20 ms each round, about 10 s in
     * all; a timeout fails the assertion rather than hanging.
     */
    private static void await(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.get());
    }

    private Intent broadcast() throws InterruptedException {
        await(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        // Only the first broadcast is read, so in the error test the missing-file error must be
        // the first broadcast after the two earlier attempts.
        return shadowOf(app).getBroadcastIntents().get(0);
    }

    @Test
    public void downloadsIntoTheHandoutFolderAndStoresTheRecord() throws Exception {
        // The error test leaves this state unset at first to get the storage error.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new LiveHandoutDownload(activity, null).addDownloadFile(bean("7", url + "files/handout.pdf"));

        Intent finish = broadcast();
        assertEquals("com.examda.down.handout.finish", finish.getAction());
        assertEquals("7", finish.getStringExtra("lectureId"));
        LiveHandoutDbDataEntiy row = MaterialDatabase.getInstance(app).queryByLectureId("7", "u2");
        // DOWN_TYPE_TWO is the state stored for the finished download.
        assertEquals(MaterialDatabase.DOWN_TYPE_TWO, row.getDownloadState());
        File file = new File(row.getLoadPath());
        assertEquals(app.getExternalFilesDir("liveHandoutDown"), file.getParentFile());
        // The saved file must match the backend's file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("examples/backend/files/handout.pdf").toPath()), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void badAddressNoStorageAndMissingFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = new LoadingDialog(activity, R.string.d03_downloading, true);
        new LiveHandoutDownload(activity, dialog).addDownloadFile(bean("8", "ftp://x/8.pdf"));
        // For an address the backend does not serve, only the loading dialog's closing is checked.
        await(() -> !dialog.isShowing());

        new LiveHandoutDownload(activity, null).addDownloadFile(bean("8", url + "files/handout.pdf"));
        String sdError = app.getString(R.string.sd_error);
        await(() -> ShadowToast.getLatestToast() != null
                && sdError.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString()));
        // the toast keeps no worker thread in a looper of its own
        await(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey().getName().equals("BackgroundTask")
                && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().equals(Looper.class.getName()) && frame.getMethodName().equals("loop"))));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new LiveHandoutDownload(activity, null).addDownloadFile(bean("8", url + "files/none.pdf"));
        Intent error = broadcast();
        assertEquals("com.examda.down.handout.error", error.getAction());
        assertEquals("第8讲", error.getStringExtra("title"));
        // isDownloaded takes the user id first, unlike queryByLectureId, which takes the lecture
        // id first.
        assertFalse(MaterialDatabase.getInstance(app).isDownloaded("u2", "8"));
    }

    private static LiveHandoutDbDataEntiy row(String userId, String lectureId) {
        LiveHandoutDbDataEntiy row = new LiveHandoutDbDataEntiy();
        row.setUserId(userId);
        row.setLectureId(lectureId);
        row.setTitle(lectureId);
        return row;
    }

    @Test
    public void recordsKeepOneRowPerUserAndLecture() {
        MaterialDatabase db = MaterialDatabase.getInstance(app);
        db.insert(row("u3", "1"));
        // Inserting the same user and lecture twice keeps one row, so u3 ends with two rows.
        db.insert(row("u3", "1"));
        db.insert(row("u3", "2"));
        db.insert(row("u4", "1"));
        db.insert(row("", "3"));
        assertEquals(2, db.queryByUserId("u3").size());
        assertEquals(0, db.queryByUserId("").size());
        // An unknown lecture still gives an entity, with a null load path.
        assertNull(db.queryByLectureId("9", "u3").getLoadPath());

        List<LiveHandoutDbDataEntiy> kept = LiveHandoutDownManager.getInstance(app).getDownData("u3");
        LiveHandoutDownManager.getInstance(app).upDownData(row("u3", "2"));
        LiveHandoutDownManager.getInstance(app).upDownData(row("u3", "5"));
        // The list from getDownData grows in place: lectures 1 and 2, then 5 added, while updating
        // 2 does not double it.
        assertEquals(3, kept.size());

        db.deleteByUserId("u3");
        assertEquals(0, db.queryByUserId("u3").size());
        assertEquals(1, db.queryByUserId("u4").size());
    }
}
