// Stand-in for the Polyv SDK's video view listener setters (vendor SDK, not served).
package com.easefun.polyvsdk.video;

import com.easefun.polyvsdk.video.listener.IPolyvOnBufferingUpdateListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;

/**
 * Declares setters for the video view's prepared, info, completion and buffering-update listeners.
 */
public interface PolyvVideoViewListenerEvent {
    void setOnPreparedListener(IPolyvOnPreparedListener2 listener);

    void setOnInfoListener(IPolyvOnInfoListener2 listener);

    void setOnCompletionListener(IPolyvOnCompletionListener2 listener);

    void setOnBufferingUpdateListener(IPolyvOnBufferingUpdateListener2 listener);
}
