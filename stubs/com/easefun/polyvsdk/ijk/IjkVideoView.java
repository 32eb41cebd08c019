// Stand-in for the player core's video view of the Polyv SDK (vendor SDK, not served): only its
// play/pause listener, which the stand-in PolyvVideoView fires.
package com.easefun.polyvsdk.ijk;

public class IjkVideoView {
    public interface OnPlayPauseListener {
        void onPause();

        void onPlay();

        void onCompletion();
    }
}
