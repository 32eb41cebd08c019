// Stand-in for the Polyv SDK's video (vendor SDK, not served): the video the player has loaded.
package com.easefun.polyvsdk;

import com.easefun.polyvsdk.vo.PolyvVideoVO;

public class Video extends PolyvVideoVO {
    public Video(String vid, int duration, boolean audioPath) {
        super(vid, duration, audioPath);
    }
}
