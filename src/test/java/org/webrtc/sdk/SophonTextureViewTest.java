/*
 * Tests how SophonTextureView handles TextureView surface callbacks. What it tells the renderer is
 * read back from the log lines under the tag SophonRender. What it tells its SophonSurfaceChange
 * listener is recorded by heard, which keeps each status copy the listener gets.
 */
package org.webrtc.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.alivc.rtc.AliRtcEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.webrtc.model.SophonViewStatus;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SophonTextureViewTest {
    private final List<String> heard = new ArrayList<>();
    private final List<SophonViewStatus> copies = new ArrayList<>();
    private final SurfaceTexture texture = new SurfaceTexture(0);
    private SophonTextureView view;
    private SophonViewStatus status;

    @Before
    public void setUp() {
        view = new SophonTextureView(RuntimeEnvironment.getApplication());
        status = new SophonViewStatus();
        status.setUid("user-1");
        status.setVideoCanvas(new AliRtcEngine.AliRtcVideoCanvas());
        view.setSophonViewStatus(status);
        view.setListener(new SophonSurfaceChange() {
            @Override
            public void onsurfaceCreated(Surface surface, int width, int height, SophonViewStatus copy) {
                heard("created", copy);
            }

            @Override
            public void onSurfaceChange(Surface surface, int width, int height, SophonViewStatus copy) {
                heard("changed " + width + "x" + height, copy);
            }

            @Override
            public void onSurfaceDestroyed(Surface surface, SophonViewStatus copy) {
                heard("destroyed", copy);
            }
        });
        // Clears the log so that only lines from the test's own calls are counted.
        ShadowLog.clear();
    }

    private void heard(String event, SophonViewStatus copy) {
        // Records each call as text, e.g. "created user-1 added=false".
        heard.add(event + " " + copy.uId + " added=" + copy.isAddDisplayWindow);
        copies.add(copy);
    }

    /**
     * Returns and clears the SophonRender lines, so each call sees only what came after the last
     * one.
     */
    private List<String> nativeSide() {
        List<String> told = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SophonRender")) told.add(item.msg);
        ShadowLog.clear();
        return told;
    }

    @Test
    public void surfaceAvailable() {
        view.onSurfaceTextureAvailable(texture, 640, 360);
        assertEquals(List.of("created 0", "changed 0 640x360"), nativeSide());
        assertEquals(List.of("created user-1 added=false"), heard);
        // The listener gets a copy made before isAddDisplayWindow is set, so the copy says false
        // while the view's status says true.
        assertNotSame(status, copies.get(0));
        assertTrue(status.isAddDisplayWindow);
        assertTrue(view.isCreate());

        view.onSurfaceTextureAvailable(texture, 640, 360);
        // A second availability sends no second created event.
        assertEquals(1, heard.size());
    }

    @Test
    public void sizeChangedOnlyForANewSizeAndAfterAnAdd() {
        view.onSurfaceTextureSizeChanged(texture, 640, 360);
        assertEquals(List.of("changed 0 640x360"), nativeSide());
        // Before any creation, a size change reaches the renderer but not the listener.
        assertTrue(heard.isEmpty());

        view.onSurfaceTextureAvailable(texture, 640, 360);
        nativeSide();
        view.onSurfaceTextureSizeChanged(texture, 640, 360);
        // After creation, a size equal to the current one is not sent at all.
        assertTrue(nativeSide().isEmpty());
        view.onSurfaceTextureSizeChanged(texture, 1280, 720);
        assertEquals(List.of("changed 0 1280x720"), nativeSide());
        assertEquals(List.of("created user-1 added=false", "changed 1280x720 user-1 added=true"), heard);
    }

    @Test
    public void destroyedThenCreatedAgain() {
        view.onSurfaceTextureAvailable(texture, 640, 360);
        nativeSide();
        assertTrue(view.onSurfaceTextureDestroyed(texture));
        assertEquals(List.of("destroyed 0"), nativeSide());
        assertNull(view.getSurface());
        assertFalse(view.isCreate());
        assertFalse(status.isAddDisplayWindow);
        // The destroyed copy still says added=true, since it is made before the flag is cleared.
        assertEquals(List.of("created user-1 added=false", "destroyed user-1 added=true"), heard);

        view.onSurfaceTextureAvailable(texture, 640, 360);
        assertEquals("created user-1 added=false", heard.get(2));

        view.removeListener();
        view.onSurfaceTextureDestroyed(texture);
        view.onSurfaceTextureAvailable(texture, 640, 360);
        // After removeListener, destruction and re-creation add no entries.
        assertEquals(3, heard.size());
    }
}
