// Stand-in for the Polyv SDK's video information (vendor SDK, not served): what the stand-in player
// read from a video's file.
package com.easefun.polyvsdk.vo;

public class PolyvVideoVO {
    private final String vid;
    private final int duration;
    private final boolean audioPath;

    public PolyvVideoVO(String vid, int duration, boolean audioPath) {
        this.vid = vid;
        this.duration = duration;
        this.audioPath = audioPath;
    }

    /** Milliseconds. */
    public int getDuration() {
        return duration;
    }

    /** Whether the video has a sound track to play in audio mode. */
    public boolean hasAudioPath() {
        return audioPath;
    }
}
