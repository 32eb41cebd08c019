// Stand-in for the Polyv SDK's video player view (renderer and vendor server, not served). It draws
// no picture: it keeps what it is told (video, bitrate, speed, mode, position, volume, teaser) and
// plays on the clock. setVid loads the video's file, online from the stand-in backend (the setting
// backend.url, its file files/<vid>_<bitrate>.mp4) or, from local, the downloaded file; the length
// and whether there is a sound track come from the file's MP4 boxes (mvhd, an hdlr of "soun").
// The listeners the project sets hear the load (prepared, or a play error with its code, or an
// error for a file it can't read), play, pause and the end.
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.video.auxiliary.PolyvAuxiliaryVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnBufferingUpdateListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureDoubleClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGetCurrentPositionListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoStatusListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class PolyvVideoView extends FrameLayout implements PolyvVideoViewListenerEvent {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable reachEnd = this::reachEnd;
    private String vid;
    private Video video;
    private int bitRate = 1;
    private float speed = 1f;
    private String mode = "video";
    private int volume = 50;
    /** Position in ms when playing last started or stopped; playingSince is the clock then, -1 while not playing. */
    private long position;
    private long playingSince = -1;
    private boolean completed;
    private int resumeAt;
    private int loads;
    private View bufferingIndicator;
    private PolyvAuxiliaryVideoView auxiliaryVideoView;
    private boolean openTeaser;
    private String teaserUrl;
    private int teaserSeconds;

    private IPolyvOnPreparedListener2 onPrepared;
    private IPolyvOnCompletionListener2 onCompletion;
    private IPolyvOnBufferingUpdateListener2 onBufferingUpdate;
    private IPolyvOnVideoPlayErrorListener2 onVideoPlayError;
    private IPolyvOnErrorListener2 onError;
    private IjkVideoView.OnPlayPauseListener onPlayPause;

    public interface Consumer<T> {
        void accept(T value);
    }

    public PolyvVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Plays the downloaded file of the video (any bitrate) when mustFromLocal, else loads it at the current bitrate. */
    public void setVid(String vid, boolean mustFromLocal) {
        load(vid, mustFromLocal ? 0 : bitRate, 0);
    }

    public void setVid(String vid, int bitRate, boolean mustFromLocal) {
        this.bitRate = bitRate;
        load(vid, mustFromLocal ? 0 : bitRate, 0);
    }

    /** Loads the video again at that bitrate and goes on from where it was. */
    public void changeBitRate(int bitRate) {
        this.bitRate = bitRate;
        if (vid != null) load(vid, bitRate, getCurrentPosition());
    }

    /** Loads the file off the main thread; onlineBitRate 0 means the downloaded file. */
    private void load(String vid, int onlineBitRate, int startAt) {
        release();
        this.vid = vid;
        resumeAt = startAt;
        int load = loads;
        if (bufferingIndicator != null) bufferingIndicator.setVisibility(VISIBLE);
        new Thread(() -> {
            byte[] bytes = null;
            int error = 0;
            try {
                File local = onlineBitRate == 0 ? PolyvSDKClient.getInstance().findDownloadedFile(vid, 0) : null;
                if (onlineBitRate == 0 && local == null) {
                    error = PolyvPlayErrorReason.LOCAL_VIDEO_ERROR;
                } else {
                    bytes = readAll(local != null ? local.toURI().toURL() : playUrl(onlineBitRate));
                }
            } catch (FileNotFoundException e) {
                error = PolyvPlayErrorReason.VID_ERROR;
            } catch (IOException e) {
                error = PolyvPlayErrorReason.NETWORK_DENIED;
            }
            byte[] file = bytes;
            int reason = error;
            main.post(() -> loaded(load, file, reason));
        }).start();
    }

    private void loaded(int load, byte[] file, int error) {
        if (load != loads) return;
        if (bufferingIndicator != null) bufferingIndicator.setVisibility(GONE);
        if (error != 0) {
            if (onVideoPlayError != null) onVideoPlayError.onVideoPlayError(error);
            return;
        }
        Video read = readVideo(vid, file);
        if (read == null) {
            if (onError != null) onError.onError();
            return;
        }
        synchronized (this) {
            video = read;
            position = Math.min(resumeAt, video.getDuration());
        }
        if (onBufferingUpdate != null) onBufferingUpdate.onBufferingUpdate(100);
        if (onPrepared != null) onPrepared.onPrepared();
        start();
    }

    private URL playUrl(int bitRate) throws IOException {
        return new URL(new URL(System.getProperty("backend.url")), "files/" + PolyvDownloader.fileName(vid, bitRate));
    }

    private static byte[] readAll(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /** The length from the movie header (version 0) and a sound track from a handler of type "soun"; null when there is no header. */
    private static Video readVideo(String vid, byte[] file) {
        int header = indexOf(file, "mvhd", 0);
        if (header < 0 || header + 24 > file.length || file[header + 4] != 0) return null;
        ByteBuffer bytes = ByteBuffer.wrap(file);
        long timescale = bytes.getInt(header + 16) & 0xffffffffL;
        long length = bytes.getInt(header + 20) & 0xffffffffL;
        if (timescale == 0) return null;
        boolean sound = false;
        for (int at = indexOf(file, "hdlr", 0); at >= 0 && !sound; at = indexOf(file, "hdlr", at + 4)) {
            sound = at + 16 <= file.length && new String(file, at + 12, 4, StandardCharsets.ISO_8859_1).equals("soun");
        }
        return new Video(vid, (int) (length * 1000 / timescale), sound);
    }

    private static int indexOf(byte[] file, String tag, int from) {
        byte[] t = tag.getBytes(StandardCharsets.ISO_8859_1);
        outer:
        for (int i = from; i + t.length <= file.length; i++) {
            for (int j = 0; j < t.length; j++) if (file[i + j] != t[j]) continue outer;
            return i;
        }
        return -1;
    }

    public void getPlayPathWithBitRateAsync(int bitRate, Consumer<String> consumer) {
        main.post(() -> {
            try {
                consumer.accept(vid == null ? null : playUrl(bitRate).toString());
            } catch (IOException e) {
                consumer.accept(null);
            }
        });
    }

    public synchronized void start() {
        if (video == null || playingSince >= 0) return;
        if (completed) {
            completed = false;
            if (position >= video.getDuration()) position = 0;
        }
        playingSince = SystemClock.uptimeMillis();
        scheduleEnd();
        if (onPlayPause != null) onPlayPause.onPlay();
    }

    public synchronized void pause() {
        if (playingSince < 0) return;
        position = getCurrentPosition();
        playingSince = -1;
        main.removeCallbacks(reachEnd);
        if (onPlayPause != null) onPlayPause.onPause();
    }

    public synchronized void seekTo(long ms) {
        if (video == null) return;
        position = Math.max(0, Math.min(ms, video.getDuration()));
        if (playingSince >= 0) playingSince = SystemClock.uptimeMillis();
        scheduleEnd();
    }

    private void scheduleEnd() {
        main.removeCallbacks(reachEnd);
        if (playingSince >= 0) main.postDelayed(reachEnd, (long) ((video.getDuration() - position) / speed));
    }

    private synchronized void reachEnd() {
        position = video.getDuration();
        playingSince = -1;
        completed = true;
        if (onPlayPause != null) onPlayPause.onCompletion();
        if (onCompletion != null) onCompletion.onCompletion();
    }

    /** Milliseconds played. */
    public synchronized int getCurrentPosition() {
        long at = position;
        if (playingSince >= 0) at += (long) ((SystemClock.uptimeMillis() - playingSince) * speed);
        return video == null ? 0 : (int) Math.min(at, video.getDuration());
    }

    /** Milliseconds, 0 before a video is loaded. */
    public synchronized int getDuration() {
        return video == null ? 0 : video.getDuration();
    }

    public synchronized boolean isCompletedState() {
        return completed;
    }

    /** Stops and lets go of the video. */
    public synchronized void release() {
        loads++;
        main.removeCallbacks(reachEnd);
        video = null;
        position = 0;
        playingSince = -1;
        completed = false;
    }

    public void destroy() {
        release();
    }

    public Video getVideo() {
        return video;
    }

    public int getBitRate() {
        return bitRate;
    }

    public synchronized float getSpeed() {
        return speed;
    }

    public synchronized void setSpeed(float speed) {
        position = getCurrentPosition();
        if (playingSince >= 0) playingSince = SystemClock.uptimeMillis();
        this.speed = speed;
        if (video != null) scheduleEnd();
    }

    public String getCurrentMode() {
        return mode;
    }

    /**
     * The mode is only kept for getCurrentMode; load and playback go the same way in either mode,
     * unlike the SDK, which switches between its video and audio playback.
     */
    public void changeMode(String mode) {
        this.mode = mode;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setPlayerBufferingIndicator(View indicator) {
        bufferingIndicator = indicator;
    }

    /**
     * Kept but never shown or played into: load goes straight to the main video, where the SDK
     * plays teasers and adverts in this view.
     */
    public void setAuxiliaryVideoView(PolyvAuxiliaryVideoView view) {
        auxiliaryVideoView = view;
    }

    /**
     * The teaser switch and the custom teaser below are only stored: loaded always starts the main
     * video at once, unlike the SDK, which plays the teaser first when it is on.
     */
    public void setOpenTeaser(boolean open) {
        openTeaser = open;
    }

    public void setCustomTeaser(String url, int seconds) {
        teaserUrl = url;
        teaserSeconds = seconds;
    }

    /** Settings of the SDK's renderer and gestures, which the stand-in does without. */
    public void setAutoContinue(boolean autoContinue) {
    }

    public void setNeedGestureDetector(boolean need) {
    }

    public void setOpenPreload(boolean open, int count) {
    }

    public void setSeekType(int seekType) {
    }

    @Override
    public void setOnPreparedListener(IPolyvOnPreparedListener2 listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnCompletionListener(IPolyvOnCompletionListener2 listener) {
        onCompletion = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(IPolyvOnBufferingUpdateListener2 listener) {
        onBufferingUpdate = listener;
    }

    public void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2 listener) {
        onVideoPlayError = listener;
    }

    public void setOnErrorListener(IPolyvOnErrorListener2 listener) {
        onError = listener;
    }

    public void setOnPlayPauseListener(IjkVideoView.OnPlayPauseListener listener) {
        onPlayPause = listener;
    }

    /** The stand-in detects no gestures and reports no info, status or position: these listeners are not called. */
    @Override
    public void setOnInfoListener(IPolyvOnInfoListener2 listener) {
    }

    public void setOnVideoStatusListener(IPolyvOnVideoStatusListener listener) {
    }

    public void setOnGetCurrentPositionListener(IPolyvOnGetCurrentPositionListener listener) {
    }

    public void setOnGestureClickListener(IPolyvOnGestureClickListener listener) {
    }

    public void setOnGestureDoubleClickListener(IPolyvOnGestureDoubleClickListener listener) {
    }

    public void setOnGestureRightUpListener(IPolyvOnGestureRightUpListener listener) {
    }

    public void setOnGestureRightDownListener(IPolyvOnGestureRightDownListener listener) {
    }

    public void setOnGestureSwipeLeftListener(IPolyvOnGestureSwipeLeftListener listener) {
    }

    public void setOnGestureSwipeRightListener(IPolyvOnGestureSwipeRightListener listener) {
    }
}
