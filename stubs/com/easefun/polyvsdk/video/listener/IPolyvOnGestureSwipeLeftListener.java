// Stand-in for a listener of the Polyv SDK's video view (vendor SDK, not served).
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnGestureSwipeLeftListener {
    void callback(boolean useDefaultGesture, boolean fromAudioMode);
}
