package org.webrtc.sdk;

import android.view.Surface;

import org.webrtc.model.SophonViewStatus;

/** A view that video is rendered into: its surface, and who hears of the surface's changes. */
public interface IVideoRenderSink {
    Surface getSurface();

    boolean isCreate();

    void removeListener();

    void setListener(SophonSurfaceChange sophonSurfaceChange);

    void setSophonViewStatus(SophonViewStatus sophonViewStatus);
}
