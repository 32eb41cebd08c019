package com.tencent.live.util;

import android.app.Activity;
import android.graphics.Bitmap;

import com.tencent.rtmp.CdnLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Plays a live's CDN stream into a TXCloudVideoView and reports connect, error and the snapshot
 * taken on a pause through its callback.
 */
public class CdnPlayUtil {
    private final Activity activity;
    private final TXCloudVideoView videoView;
    private final CdnPlayCallBack callBack;
    private CdnLivePlayer livePlayer;
    private String playUrl;

    public interface CdnPlayCallBack {
        void onConnected();

        void onError();

        void onSnapshotComplete(Bitmap bitmap);
    }

    public CdnPlayUtil(Activity activity, TXCloudVideoView videoView, CdnPlayCallBack callBack) {
        this.activity = activity;
        this.videoView = videoView;
        this.callBack = callBack;
    }

    public void init() {
        livePlayer = new CdnLivePlayer();
        livePlayer.setPlayerView(videoView);
        livePlayer.setListener(new CdnLivePlayer.Listener() {
            @Override
            public void onConnected() {
                callBack.onConnected();
            }

            @Override
            public void onError(int code, String msg) {
                callBack.onError();
            }
        });
    }

    public void playCdnLiveNow(String url) {
        playUrl = url;
        livePlayer.startPlay(url);
    }

    /**
     * A pause by the user (or the live's rest) keeps the last frame as a snapshot; otherwise (a
     * refresh) the stream is stopped.
     */
    public void stopLiveVideoForClick(boolean isClick) {
        if (isClick) {
            livePlayer.snapshot(new CdnLivePlayer.SnapshotListener() {
                @Override
                public void onSnapshot(Bitmap bitmap) {
                    if (!activity.isFinishing()) {
                        callBack.onSnapshotComplete(bitmap);
                    }
                }
            });
            livePlayer.pause();
        } else {
            livePlayer.stopPlay();
        }
    }

    /** Resumes a paused stream, or plays the last URL again after a stop. */
    public void startLiveVideoForClick() {
        if (livePlayer.getUrl() != null) {
            livePlayer.resume();
        } else if (playUrl != null) {
            livePlayer.startPlay(playUrl);
        }
    }

    /**
     * Stops playback; true (the room closing) also drops the listener, so nothing answers after.
     */
    public void onDestory(boolean isDestroy) {
        livePlayer.stopPlay();
        if (isDestroy) {
            livePlayer.setListener(null);
        }
    }
}
