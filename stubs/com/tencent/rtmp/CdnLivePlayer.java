// Stand-in for Tencent's CDN live player (a stream renderer that can't be had). It keeps the URL it
// is told to play and its paused state, shows them in its TXCloudVideoView, and answers on the main
// looper: connected for a URL it can open (rtmp, http, https or webrtc), else an error
// (ERR_OPEN_FAILED), so a token with another play URL makes it fail. A snapshot draws the view into
// a bitmap.
package com.tencent.rtmp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class CdnLivePlayer {
    public static final int ERR_OPEN_FAILED = -1;

    public interface Listener {
        void onConnected();

        void onError(int code, String msg);
    }

    public interface SnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXCloudVideoView view;
    private Listener listener;
    private String url;
    private boolean paused;

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPaused() {
        return paused;
    }

    public void startPlay(final String playUrl) {
        url = playUrl;
        setPaused(false);
        show(playUrl);
        handler.post(() -> {
            if (listener == null || playUrl == null || !playUrl.equals(url)) {
                return;
            }
            if (playUrl.matches("(?i)(rtmp|https?|webrtc)://.+")) {
                listener.onConnected();
            } else {
                stopPlay();
                listener.onError(ERR_OPEN_FAILED, "cannot open " + playUrl);
            }
        });
    }

    public void stopPlay() {
        url = null;
        setPaused(false);
        show(null);
    }

    public void pause() {
        setPaused(url != null);
    }

    public void resume() {
        setPaused(false);
    }

    public void snapshot(final SnapshotListener snapshotListener) {
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        handler.post(() -> snapshotListener.onSnapshot(bitmap));
    }

    private void setPaused(boolean paused) {
        this.paused = paused;
        if (view != null) {
            view.setPaused(paused);
        }
    }

    private void show(String source) {
        if (view != null) {
            view.setSource(source);
        }
    }
}
