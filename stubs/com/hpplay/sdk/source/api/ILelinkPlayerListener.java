// Stand-in for the Lebo casting SDK's player listener (device SDK, not served): what the connected
// receivers report of the cast playback.
package com.hpplay.sdk.source.api;

public interface ILelinkPlayerListener {
    /** Playing, after a start or a resume. */
    void onStart();

    void onPause();

    void onSeekComplete(int position);
}
