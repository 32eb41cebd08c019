// Stand-in for the Polyv SDK's play error reasons (vendor SDK, not served): the codes the stand-in
// player reports to its play error listener.
package com.easefun.polyvsdk.video;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvPlayErrorReason {
    /** The network could not be reached. */
    public static final int NETWORK_DENIED = 20003;
    /** The server has no such video. */
    public static final int VID_ERROR = 20014;
    /** No downloaded file of the video. */
    public static final int LOCAL_VIDEO_ERROR = 30002;

    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayErrorReason {
    }
}
