/*
 * Robolectric tests for the app's small helpers. They check that directory paths come from the
 * Context's own directories, that precondition checks throw the expected exceptions, that
 * over-long trace section names are cut, and that context and view searches walk wrapper chains
 * and child trees.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrace;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {
    @Test
    public void pathsAreTheAppsDirectories() {
        Context context = RuntimeEnvironment.getApplication();
        // The cache path is expected to be the code cache directory, not getCacheDir().
        assertEquals(context.getCodeCacheDir().getPath(), PathUtils.getCacheDirPath(context));
        assertEquals(context.getFilesDir().getPath(), PathUtils.getFilesDirPath(context));
        // Only the last path component is pinned, so the parent directory may vary.
        assertEquals("app_flutter", new File(PathUtils.getFlutterDirPath(context)).getName());
    }

    @Test
    public void preconditions() {
        assertEquals("x", Preconditions.checkNotNull("x"));
        try {
            // A false check with a null message must still throw IllegalStateException, and its
            // message reads as the text "null" rather than being null.
            Preconditions.checkStateWithMessage(false, null);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("null", e.getMessage());
        }
        try {
            // The exception type alone is the check, so the catch block stays empty.
            Preconditions.checkNotNull(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void longTraceSectionNamesAreCut() {
        StringBuilder name = new StringBuilder();
        // 130 characters is over the limit, so the cut can be seen: the name comes out as 124
        // characters plus "...", 127 in all.
        for (int i = 0; i < 130; i++) name.append('a');
        TraceUtils.beginSection(name.toString());
        // ShadowTrace keeps open sections in a deque, and peekLast gives the one just begun.
        String section = ShadowTrace.getCurrentSections().peekLast();
        assertEquals(127, section.length());
        assertTrue(section.endsWith("a..."));
        TraceUtils.endSection();
        // endSection pops the only open section, so none is left.
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
    }

    @Test
    public void viewSearches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // findActivity unwraps ContextWrapper chains, so two wrappers deep still yields the same
        // activity.
        assertSame(activity, ViewUtils.findActivity(new ContextWrapper(new ContextWrapper(activity))));
        // The application context is no Activity and wraps none, so the search ends with null.
        assertNull(ViewUtils.findActivity(RuntimeEnvironment.getApplication()));

        FrameLayout root = new FrameLayout(activity);
        LinearLayout row = new LinearLayout(activity);
        root.addView(row);
        row.addView(new Button(activity));
        // The Button sits two levels down, inside the LinearLayout, and is a TextView subclass, so
        // the search is recursive and matches subclasses.
        assertTrue(ViewUtils.hasChildOfTypes(root, new Class[]{TextView.class}));
        // An empty type array matches no child.
        assertFalse(ViewUtils.hasChildOfTypes(root, new Class[0]));
        assertFalse(ViewUtils.hasFocusedChild(root));
    }
}
