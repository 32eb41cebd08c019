// Stand-in for the Polyv SDK's screen-casting helper (vendor SDK, not served): fills the casting
// SDK's player info with a loaded video's play address. The stand-in backend's videos are plain
// MP4 files, so it sets no AES key.
package com.easefun.polyvsdk.screencast;

import com.easefun.polyvsdk.Video;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;

public class PolyvScreencastHelper {
    private static final PolyvScreencastHelper INSTANCE = new PolyvScreencastHelper();

    public interface PolyvCastTransformCallback {
        void onSucceed(Object mediaPlayer, String playPath);

        void onFailed(Throwable e);
    }

    public static PolyvScreencastHelper getInstance() {
        return INSTANCE;
    }

    public void transformPlayObject(LelinkPlayerInfo playInfo, Video video, int bitRate, String playPath, PolyvCastTransformCallback callback) {
        if (video == null || playPath == null) {
            callback.onFailed(new IllegalStateException("视频未加载，无法投屏"));
            return;
        }
        playInfo.setUrl(playPath);
        callback.onSucceed(playInfo, playPath);
    }
}
