/*
 * Robolectric tests for the PDF reader: each test starts PDFViewActivity through its start method
 * from a plain host activity, then builds the reader from the intent that start produced. The
 * tests check the title, the page counter, the saved page, the permission and file-error paths and
 * the draggable page handle. The file helper writes into the app's "liveHandoutDown" external
 * files directory, and open gives the reader 100 ms of main-looper time before the assertions run.
 * Tests share the Robolectric application and the MaterialDatabase singleton, and the reader only
 * loads once permissions have been granted before open.
 */
package com.solnevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.tencent_live_package.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.solnevik.db.MaterialDatabase;
import com.solnevik.union.entitys.MaterialsDataEntiy;
import com.tencent.live.LiveRoom;
import com.tencent.live.entitys.LiveHandoutDbDataEntiy;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The reader and its page handle, on the example handout of three pages. */
@RunWith(RobolectricTestRunner.class)
public class PDFViewActivityTest {
    /**
     * The two storage permissions the reader asks for; the denial test answers with two
     * PERMISSION_DENIED results in this same order.
     */
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A null content copies the three-page example handout, and REPLACE_EXISTING lets a rerun
     * overwrite it; otherwise the bytes are written as given, so new byte[0] yields a zero-length
     * file.
     */
    private File file(String name, byte[] content) throws Exception {
        File file = new File(app.getExternalFilesDir("liveHandoutDown"), name);
        if (content == null) Files.copy(Paths.get("examples/backend/files/handout.pdf"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        else Files.write(file.toPath(), content);
        return file;
    }

    private ActivityController<PDFViewActivity> open(String path, int readPlan) {
        MaterialsDataEntiy entity = new MaterialsDataEntiy();
        entity.setLoadPath(path);
        entity.setTitle("第一讲");
        // readPlan is a zero-based page index: 1 opens on the second page, which the counter shows
        // as "(2/3)".
        entity.setReadPlan(readPlan);
        entity.setUserId("u1");
        entity.setDatumId(7);
        // User "u1" and datum id 7 line up with the first test's database row (user "u1", lecture
        // "7"), which the pause is then seen to update.
        entity.setSourceFromType(4);
        // A started plain Activity acts as host so that its shadow records the intent from start;
        // handing that intent to buildActivity gives the reader exactly the extras start put in.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PDFViewActivity.start(host, entity);
        ActivityController<PDFViewActivity> reader = Robolectric.buildActivity(PDFViewActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        idle(100);
        return reader;
    }

    /**
     * idleFor moves the paused main looper's clock forward and runs every task due by then, so
     * delayed work such as hiding the handle runs only once the clock passes its time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Every event uses down time 0 and x = 10; only y changes, so each gesture is a vertical drag.
     */
    private static void touch(View view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    @Test
    public void opensAtTheSavedPageAndRecordsThePageOnPause() throws Exception {
        File pdf = file("a.pdf", null);
        LiveHandoutDbDataEntiy row = new LiveHandoutDbDataEntiy();
        row.setUserId("u1");
        row.setLectureId("7");
        row.setLoadPath(pdf.getPath());
        row.setReadPlan(1);
        MaterialDatabase.getInstance(app).insert(row);
        // Granted before opening; without this the reader asks for permissions, as in the second
        // test, and does not load.
        shadowOf(app).grantPermissions(PERMS);

        ActivityController<PDFViewActivity> reader = open(pdf.getPath(), 1);
        assertEquals("第一讲", text(reader.get(), R.id.title));
        assertEquals("(2/3)", text(reader.get(), R.id.pageCount));
        ((PDFView) reader.get().findViewById(R.id.pdfView)).setPositionOffset(1f, true);
        // Offset 1f scrolls to the end of the document, and the counter follows to the last page.
        assertEquals("(3/3)", text(reader.get(), R.id.pageCount));
        // On pause the reader stores the current zero-based page, 2 for "(3/3)", in the row for
        // lecture "7" and user "u1".
        reader.pause();
        assertEquals(2, MaterialDatabase.getInstance(app).queryByLectureId("7", "u1").getReadPlan());
    }

    @Test
    public void refusedPermissionMissingEmptyAndBrokenFiles() throws Exception {
        // No permission is granted yet, so the reader asks for it with request code 1 rather than
        // loading.
        ActivityController<PDFViewActivity> refused = open(file("b.pdf", null).getPath(), 0);
        assertEquals(1, shadowOf(refused.get()).getLastRequestedPermission().requestCode);
        // Denying both permissions finishes the reader and toasts permissionDenied_01.
        refused.get().onRequestPermissionsResult(1, PERMS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(refused.get().isFinishing());
        assertEquals(app.getString(R.string.permissionDenied_01), LiveRoom.lastToast());

        // The grant stays on the application, so every later open in this test loads directly.
        shadowOf(app).grantPermissions(PERMS);
        assertTrue(open("/nowhere/c.pdf", 0).get().isFinishing());
        assertEquals(app.getString(R.string.datum_file_lost), LiveRoom.lastToast());

        File empty = file("d.pdf", new byte[0]);
        // A zero-byte file makes the reader finish and delete it.
        assertTrue(open(empty.getPath(), 0).get().isFinishing());
        assertFalse(empty.exists());

        // Unparseable bytes keep the reader open and only toast datum_file_openfail.
        PDFViewActivity broken = open(file("e.pdf", "not a pdf".getBytes()).getPath(), 0).get();
        assertFalse(broken.isFinishing());
        assertEquals(app.getString(R.string.datum_file_openfail), LiveRoom.lastToast());
    }

    @Test
    public void pageHandleFollowsTheDocumentMovesItWhenDraggedAndHides() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        PDFViewActivity reader = open(file("f.pdf", null).getPath(), 0).get();
        PDFView pdfView = reader.findViewById(R.id.pdfView);
        // The handle is the PDFView's first child and stays invisible until the document moves.
        View handle = pdfView.getChildAt(0);
        assertEquals(View.INVISIBLE, handle.getVisibility());

        // Dragging the page from y 300 up to 0 scrolls forward to the second page; the handle then
        // shows below the top edge with the label "2".
        touch(pdfView, MotionEvent.ACTION_DOWN, 300);
        touch(pdfView, MotionEvent.ACTION_MOVE, 0);
        assertEquals(View.VISIBLE, handle.getVisibility());
        assertTrue(handle.getY() > 0);
        assertEquals("2", ((TextView) ((android.view.ViewGroup) handle).getChildAt(0)).getText().toString());
        assertEquals("(2/3)", text(reader, R.id.pageCount));

        // Pressing 5 px inside the handle grabs it; moving to y 5000, far past the bottom, lands
        // on the last page, index 2.
        touch(handle, MotionEvent.ACTION_DOWN, handle.getY() + 5);
        touch(handle, MotionEvent.ACTION_MOVE, 5000);
        assertEquals(2, pdfView.getCurrentPage());
        assertEquals("(3/3)", text(reader, R.id.pageCount));
        touch(handle, MotionEvent.ACTION_UP, 5000);
        // After release the handle is still visible at 900 ms and hidden by 1100 ms, so its hide
        // delay falls between the two.
        idle(900);
        assertEquals(View.VISIBLE, handle.getVisibility());
        idle(200);
        assertEquals(View.INVISIBLE, handle.getVisibility());
    }
}
