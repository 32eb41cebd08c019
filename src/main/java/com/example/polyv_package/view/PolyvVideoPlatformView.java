/*
 * Wraps a Polyv player and its teaser view as a Flutter platform view, and reports playback events
 * to Dart over a MethodChannel. The constructor inflates the layout, binds the views, installs the
 * player listeners, then starts a one-second timer whose ticks pass through a Handler as progress
 * callbacks. Setters such as setHeadSeconds, setTailSeconds and setSpeed only store values; the
 * prepared listener later applies the speed and seeks once to the head or tail position. The swipe
 * listeners share seekTarget to build up a seek step by step, and dispose destroys the player and
 * stops the timer.
 */
package com.example.polyv_package.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.video.PolyvPlayErrorReason;
import com.easefun.polyvsdk.video.PolyvVideoView;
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
import com.easefun.polyvsdk.vo.PolyvVideoVO;
import com.example.polyv_package.R;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Polyv视频模块
 */
public class PolyvVideoPlatformView implements PlatformView {

    /**
     * Used only as the Toast context in the video status listener.
     */
    private Context context;
    /**
     * Assigned by bindViews from the inflated layout. Several public methods use it without a null
     * check, so they depend on the constructor having finished.
     */
    private PolyvVideoView videoView = null;
    /**
     * Holds the teaser; configureTeaser attaches it to the player when teasers are on and hides it
     * when they are off.
     */
    private PolyvAuxiliaryVideoView auxiliaryVideoView = null;
    /**
     * 跳屏时间戳
     */
    private int seekTarget = 0;
    /**
     * 缓冲加载动画
     */
    private ImageView loadingView = null;
    private boolean pendingFlag = false;
    /**
     * 播放进度定时器
     */
    private Timer progressTimer;
    /**
     * 判断快到结尾了
     */
    private boolean nearEnd = false;
    /**
     * 准备完成后跳转的起始秒数
     */
    private int headSeconds;
    /**
     * 起始位置接近结尾时改用的跳转秒数
     */
    private int tailSeconds;
    /**
     * 播放速度
     */
    private float speed;
    /**
     * Layout inflated in the constructor and returned by both getView and getRootView.
     */
    private View rootView;
    /**
     * Every callback to Dart goes through this channel, which is named by the channelName passed
     * to the constructor.
     */
    private MethodChannel methodChannel;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this view. The timer thread posts here so that invokeMethod runs on that thread
     * rather than on the timer thread.
     */
    private final Handler progressHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The timer sends only what = 1, with obj holding the position in whole seconds.
            switch (msg.what) {
                case 1:
                    // Duration comes in milliseconds and integer division truncates it, e.g.
                    // 125400 ms is sent as 125.
                    int totalDuration = videoView.getDuration() / 1000;
                    Map<String, Object> currentPlayTime = new HashMap<>();
                    currentPlayTime.put("currentPlayTime", msg.obj);
                    currentPlayTime.put("totalDuration", totalDuration);
                    methodChannel.invokeMethod("playbackProgressCallback", currentPlayTime);
                    break;
                default:
                    break;
            }
        }
    };

    //初始化
    public PolyvVideoPlatformView(Context context, BinaryMessenger binaryMessenger, String channelName) {
        this.context = context;
        // Inflated with no parent; Flutter attaches it through getView.
        rootView = LayoutInflater.from(context).inflate(R.layout.polyv_video_module, null);
        methodChannel = new MethodChannel(binaryMessenger, channelName);
        // bindViews must come first because configurePlayer dereferences videoView.
        bindViews();
        configurePlayer();
        progressTimer = new Timer();
        // First tick after 1000 ms, then every 1000 ms, on the Timer's own background thread.
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (videoView == null) {
                    return;
                }
                int currentMs = videoView.getCurrentPosition();
                Message message = new Message();
                // Truncates to whole seconds, e.g. 61999 ms is reported as 61.
                message.obj = currentMs / 1000;
                message.what = 1;
                //回调播放的当前时间
                progressHandler.sendMessage(message);
                //读取到当前视频的总时长
                int durationMs = videoView.getDuration();
                // Before preparation the duration is not positive, so the near-end check is
                // skipped.
                if (durationMs > 0) {
                    // With a duration of 300000 ms and a position of 285000 ms, 15 s remain and
                    // nearEnd becomes true; at 270000 ms, 30 s remain and it resets to false.
                    int remainSeconds = (durationMs - currentMs) / 1000;
                    if (remainSeconds <= 20) {
                        if (!nearEnd) {
                            nearEnd = true;
                        }
                    } else {
                        nearEnd = false;
                    }
                }
            }
        }, 1000, 1000);
    }

    /**
     * 初始化设置
     */
    private void configurePlayer() {
        videoView.setAutoContinue(true);
        videoView.setNeedGestureDetector(true);
        videoView.setOpenPreload(true, 2);
        videoView.setKeepScreenOn(true);
        // Seeds the speed field from the player so onPrepared reapplies a valid value even if
        // setSpeed was never called.
        this.setSpeed(videoView.getSpeed());
        videoView.setOnGestureDoubleClickListener(new IPolyvOnGestureDoubleClickListener() {
            @Override
            public void callback() {

            }
        });
        videoView.setOnPreparedListener(new IPolyvOnPreparedListener2() {
            @Override
            public void onPrepared() {
                // Tells Dart the player is prepared and playing, then restores the speed and
                // reports the mode before any start-position seek.
                methodChannel.invokeMethod("preparedToPlayCallback", true);
                methodChannel.invokeMethod("playbackStateCallback", true);
                videoView.setSpeed(speed);
                notifyModeChanged();
                int totalMs = videoView.getDuration();
                if (totalMs > 0) {
                    // With totalSec 600 and headSeconds 595 the gap is 5, so it seeks to
                    // tailSeconds if that is positive and does not seek otherwise. With
                    // headSeconds 100 it seeks to 100000 ms. With headSeconds above totalSec the
                    // first test fails and it seeks to the head.
                    int totalSec = totalMs / 1000;
                    // 起始位置距结尾不超过10秒时改用尾部时长跳转
                    if (totalSec >= headSeconds && (totalSec - headSeconds) <= 10) {
                        if (tailSeconds > 0) {
                            seekAndResume(tailSeconds * 1000L);
                        }
                    } else if (headSeconds > 0) {
                        seekAndResume(headSeconds * 1000L);
                    }
                } else if (headSeconds > 0) {
                    seekAndResume(headSeconds * 1000L);
                }
            }
        });
        videoView.setOnInfoListener(new IPolyvOnInfoListener2() {
            @Override
            public boolean onInfo(int what, int extra) {
                // Returns true for every info event.
                return true;
            }
        });
        videoView.setOnVideoStatusListener(new IPolyvOnVideoStatusListener() {
            @Override
            public void onStatus(int status) {
                // Shows a Toast with the numeric status for any status below 60.
                if (status < 60) {
                    Toast.makeText(context, String.format("状态错误 %d", status), Toast.LENGTH_SHORT).show();
                }
            }
        });
        videoView.setOnCompletionListener(new IPolyvOnCompletionListener2() {
            @Override
            public void onCompletion() {
                // Sent separately from the play/pause listener's completion, which reports
                // playbackStateCallback false.
                methodChannel.invokeMethod("reachEndCallback", true);
            }
        });
        videoView.setOnGetCurrentPositionListener(new IPolyvOnGetCurrentPositionListener() {
            @Override
            public void onGet(String vid, int currentPosition) {

            }
        });
        videoView.setOnVideoPlayErrorListener(new IPolyvOnVideoPlayErrorListener2() {
            @Override
            public boolean onVideoPlayError(@PolyvPlayErrorReason.PlayErrorReason int what) {
                // Initial text; codes 30013 and 30016 keep it because their case only breaks,
                // while unlisted codes get the default text instead.
                String errStr = "播放地址异常，无法播放";
                switch (what) {
                    case 20003:
                        errStr = "无法连接网络，请连接网络后播放";
                        break;
                    case 20004:
                        errStr = "流量超标";
                        break;
                    case 20005:
                        errStr = "账号过期";
                        break;
                    case 20008:
                        errStr = "播放异常，请重新播放";
                        break;
                    case 20009:
                        errStr = "非法播放";
                        break;
                    case 20010:
                        errStr = "请先设置播放凭证，再进行播放";
                        break;
                    case 20011:
                        errStr = "视频状态异常，无法播放";
                        break;
                    case 20014:
                        errStr = "视频id不正确，请设置正确的视频id进行播放";
                        break;
                    case 20015:
                        errStr = "清晰度不正确，请设置正确的清晰度进行播放";
                        break;
                    case 20016:
                        errStr = "视频信息加载失败，请尝试切换网络重新播放";
                        break;
                    case 20017:
                        errStr = "MP4 播放地址服务器数据错误";
                        break;
                    case 20018:
                        errStr = "HLS 播放地址服务器数据错误";
                        break;
                    case 30001:
                        errStr = "播放速度不正确，请设置正确的播放速度进行播放";
                        break;
                    case 30002:
                        errStr = "找不到本地下载的视频文件，请连网后重新下载";
                        break;
                    case 30003:
                        errStr = "视频不支持1.5倍自动清晰度播放";
                        break;
                    case 30004:
                        errStr = "视频不支持1.5倍当前清晰度播放";
                        break;
                    case 30005:
                        errStr = "1.5倍当前清晰度视频正在编码中";
                        break;
                    case 30006:
                        errStr = "HLS 1.5倍播放地址服务器数据错误";
                        break;
                    case 30007:
                        errStr = "切换清晰度相同，请选择其它清晰度";
                        break;
                    case 30008:
                        errStr = "切换播放速度相同，请选择其它播放速度";
                        break;
                    case 30009:
                        errStr = "未开始播放视频不能切换清晰度，请先播放视频";
                        break;
                    case 30010:
                        errStr = "未开始播放视频不能切换播放速度，请先播放视频";
                        break;
                    case 30011:
                        errStr = "视频信息加载中出现异常，请重新播放";
                        break;
                    case 30012:
                        errStr = "视频问答数据加载失败，请重新播放";
                        break;
                    case 30013:
                    case 30016:
                        break;
                    case 30014:
                        errStr = "视频没有这个清晰度，请切换其它清晰度";
                        break;
                    case 30015:
                        errStr = "播放授权获取失败，请尝试切换网络重新播放";
                        break;
                    case 30017:
                        errStr = "视频异常结束，请重新播放";
                        break;
                    case 30018:
                        errStr = "检测到拒绝读取存储设备，请先为应用程序分配权限，再重新播放";
                        break;
                    case 30019:
                        errStr = "当前视频无法播放，请联系管理员或者客服";
                        break;
                    default:
                        errStr = "播放异常，请联系管理员或者客服";
                        break;
                }
                // Sends the raw reason code together with the chosen text to Dart.
                notifyError(what, errStr);
                // 自行处理错误
                return true;
            }
        });
        videoView.setOnErrorListener(new IPolyvOnErrorListener2() {
            @Override
            public boolean onError() {
                // A generic player error is reported under the fixed code 20001 through the same
                // Dart method used for play errors.
                String errStr = "视频播放异常，请重新播放(20001)";
                notifyError(20001, errStr);
                // 自行处理错误
                return true;
            }
        });
        videoView.setOnBufferingUpdateListener(new IPolyvOnBufferingUpdateListener2() {
            @Override
            public void onBufferingUpdate(int percent) {
            }
        });
        videoView.setOnGestureRightUpListener(new IPolyvOnGestureRightUpListener() {
            @Override
            public void callback(boolean useDefaultGesture, boolean fromAudioMode) {
                int volume;
                // Raises the volume by 10 and caps it at 100, e.g. 95 becomes 100.
                if ((volume = videoView.getVolume() + 10) > 100) {
                    volume = 100;
                }
                videoView.setVolume(volume);
            }
        });
        videoView.setOnGestureRightDownListener(new IPolyvOnGestureRightDownListener() {
            @Override
            public void callback(boolean useDefaultGesture, boolean fromAudioMode) {
                int volume;
                // Lowers the volume by 10 and floors it at 0, e.g. 4 becomes 0.
                if ((volume = videoView.getVolume() - 10) < 0) {
                    volume = 0;
                }
                videoView.setVolume(volume);
            }
        });
        videoView.setOnGestureSwipeLeftListener(new IPolyvOnGestureSwipeLeftListener() {
            @Override
            public void callback(boolean useDefaultGesture, boolean fromAudioMode) {
                // A seekTarget of 0 means no swipe is in progress, so the first callback captures
                // the current position in milliseconds.
                if (seekTarget == 0) {
                    seekTarget = videoView.getCurrentPosition();
                }
                // When the flag is true, the built-up target is applied: it is clamped, seeked to,
                // playback restarts if it had completed, and the target resets to 0.
                if (fromAudioMode) {
                    if (seekTarget < 0) {
                        seekTarget = 0;
                    }
                    videoView.seekTo(seekTarget);
                    if (videoView.isCompletedState()) {
                        videoView.start();
                    }
                    seekTarget = 0;
                } else {
                    // Each step moves back 10 s. Results at or below zero are stored as -1, not 0,
                    // so the next call does not recapture the position; -1 is clamped to 0 when
                    // applied. E.g. 15000 becomes 5000, then -1.
                    seekTarget -= 10000;
                    if (seekTarget <= 0) {
                        seekTarget = -1;
                    }
                }
            }
        });
        videoView.setOnGestureSwipeRightListener(new IPolyvOnGestureSwipeRightListener() {
            @Override
            public void callback(boolean useDefaultGesture, boolean fromAudioMode) {
                // Mirrors the left swipe: the first callback captures the position, and each step
                // adds 10 s.
                if (seekTarget == 0) {
                    seekTarget = videoView.getCurrentPosition();
                }
                if (fromAudioMode) {
                    if (seekTarget > videoView.getDuration()) {
                        seekTarget = videoView.getDuration();
                    }
                    videoView.seekTo(seekTarget);
                    if (videoView.isCompletedState()) {
                        videoView.start();
                    }
                    seekTarget = 0;
                } else {
                    seekTarget += 10000;
                    // Caps the target at the duration, e.g. 95000 + 10000 against a 100000 ms
                    // video gives 100000.
                    if (seekTarget > videoView.getDuration()) {
                        seekTarget = videoView.getDuration();
                    }
                }
            }
        });

        videoView.setOnGestureClickListener(new IPolyvOnGestureClickListener() {
            @Override
            public void callback(boolean fromAudioMode, boolean currIsPlaying) {
            }
        });
        // Maps pause and completion to playbackStateCallback false and play to true.
        videoView.setOnPlayPauseListener(new IjkVideoView.OnPlayPauseListener() {
            @Override
            public void onCompletion() {
                methodChannel.invokeMethod("playbackStateCallback", false);
            }

            @Override
            public void onPause() {
                methodChannel.invokeMethod("playbackStateCallback", false);
            }

            @Override
            public void onPlay() {
                methodChannel.invokeMethod("playbackStateCallback", true);
            }
        });
    }

    /**
     * 通知错误
     *
     * @param code
     * @param message
     */
    private void notifyError(int code, String message) {
        // Sends {errorCode, errorMsg} to Dart through playerErrorCallback.
        Map<String, Object> playerError = new HashMap<>();
        playerError.put("errorCode", code);
        playerError.put("errorMsg", message);
        methodChannel.invokeMethod("playerErrorCallback", playerError);
    }

    private void bindViews() {
        videoView = rootView.findViewById(R.id.polyv_video_view);
        auxiliaryVideoView = rootView.findViewById(R.id.polyv_auxiliary_video_view);
        loadingView = rootView.findViewById(R.id.loading_progress);
        loadingView.setBackgroundResource(R.drawable.videoloading);
        // The cast requires the videoloading resource to be a frame animation.
        AnimationDrawable ad = (AnimationDrawable) loadingView.getBackground();
        // Starts the animation through post, so it begins from the view's message queue rather
        // than during construction.
        loadingView.post(ad::start);
        // 将加载动画设置为播放器的缓冲指示器
        videoView.setPlayerBufferingIndicator(loadingView);
        videoView.setSeekType(1);
        // Both players share the same loading view as their buffering indicator.
        auxiliaryVideoView.setPlayerBufferingIndicator(loadingView);
    }

    /**
     * 从外边调用配置前奏
     *
     * @param isShowTeaser
     */
    public void configureTeaser(boolean isShowTeaser, String teaserUrl, String teaserLocalUrl, int teaserTime) {
        // Enabling the teaser attaches the auxiliary view first. teaserTime is passed through
        // unchanged to the player.
        if (isShowTeaser) {
            videoView.setAuxiliaryVideoView(auxiliaryVideoView);
            videoView.setOpenTeaser(true);
            if (!TextUtils.isEmpty(teaserLocalUrl)) {
                // 本地文件存在时优先使用本地前奏
                File file = new File(teaserLocalUrl);
                // A local path is used only when it is non-empty and names an existing file; in
                // every other case teaserUrl is used.
                if (file.exists()) {
                    videoView.setCustomTeaser(file.getPath(), teaserTime);
                } else {
                    videoView.setCustomTeaser(teaserUrl, teaserTime);
                }
            } else {
                videoView.setCustomTeaser(teaserUrl, teaserTime);
            }
        } else {
            videoView.setOpenTeaser(false);
            auxiliaryVideoView.hide();
        }
    }

    public void releaseResources() {
        // Called from dispose. It destroys the player, then cancels the timer and purges its
        // cancelled tasks so no further progress ticks run.
        this.videoView.destroy();
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
        }
    }

    /**
     * 加载视频
     *
     * @param url       播放地址或者视频id
     * @param type      播放清晰度或者播放速度
     * @param isAudioFm 是否是音频模式
     */
    public void loadVideo(String url, int type, boolean isAudioFm) {
        // Always marks the load as first, so the audio branch calls setVid without a type.
        this.loadVideoInternal(url, type, true, isAudioFm);
    }

    /**
     * 加载视频
     *
     * @param url       播放地址或者视频id
     * @param type      播放清晰度或者播放速度
     * @param isFrist   为真时音频模式不传入type
     * @param isAudioFm 是否是音频模式
     */
    public void loadVideoInternal(String url, int type, boolean isFrist, boolean isAudioFm) {
        // Null or empty input is ignored and the current playback continues.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Releases the previous playback and hides the loading indicator before setting the new
        // source.
        videoView.release();
        loadingView.setVisibility(View.GONE);
        if (isFrist) {
            if (isAudioFm) {
                videoView.setVid(url, true);
            } else {
                videoView.setVid(url, type, false);
            }
        } else {
            // Later loads pass the type and the audio flag together.
            videoView.setVid(url, type, isAudioFm);
        }
    }


    /**
     * 跳转播放
     *
     * @param startMs 视频开始跳转时间
     */
    public void seekAndResume(long startMs) {
        videoView.seekTo(startMs);
        // Restarts playback only if it had completed.
        if (videoView.isCompletedState()) {
            videoView.start();
        }
        // Clears both start values so the next onPrepared does not seek again unless they are set
        // again.
        headSeconds = 0;
        tailSeconds = 0;
    }

    /**
     * 设置头部时长
     *
     * @param startSeconds
     */
    public void setHeadSeconds(int startSeconds) {
        // Whole seconds, read once by the next onPrepared.
        headSeconds = startSeconds;
    }

    /**
     * 设置播放速度
     *
     * @param speed
     */
    public void setSpeed(float speed) {
        // Only stored here; the value is applied at the next onPrepared, not to the current
        // playback.
        this.speed = speed;
    }

    /**
     * 设置尾部时长
     *
     * @param endSeconds
     */
    public void setTailSeconds(int endSeconds) {
        // Used only when the head position falls within 10 s of the end; 0 means no seek in that
        // case.
        tailSeconds = endSeconds;
    }

    /**
     * 变换模式
     *
     * @param isAudioFm
     */
    public void setAudioMode(boolean isAudioFm) {
        // Calls changeMode only when the current mode differs from the requested "audio" or
        // "video".
        if (videoView != null) {
            if (isAudioFm) {
                if (!"audio".equals(videoView.getCurrentMode())) {
                    videoView.changeMode("audio");
                }
            } else {
                if (!"video".equals(videoView.getCurrentMode())) {
                    videoView.changeMode("video");
                }
            }
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlayback() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * 开始播放
     */
    public void startPlayback() {
        if (videoView != null) {
            videoView.start();
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void dispose() {
        // Flutter calls this when the platform view is removed.
        this.releaseResources();
    }

    @Nullable
    @Override
    public View getView() {
        return rootView;
    }

    /**
     * 是否有音频轨道
     *
     * @return
     */
    public boolean hasAudioSource() {
        // Returns false while no video information has been loaded.
        PolyvVideoVO video = videoView.getVideo();
        return video != null && video.hasAudioPath();
    }

    /**
     * 获取根视图
     *
     * @return
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * 回调当前是否为音频模式
     */
    public void notifyModeChanged() {
        // Any mode other than "audio", including null, is reported as false.
        if ("audio".equals(videoView.getCurrentMode())) {
            methodChannel.invokeMethod("playbackModeCallback", true);
        } else {
            methodChannel.invokeMethod("playbackModeCallback", false);
        }
    }

    /**
     * 获取当前播放位置
     *
     * @return
     */
    public int getCurrentPositionSeconds() {
        // Whole seconds, truncated from milliseconds.
        return videoView.getCurrentPosition() / 1000;
    }

    /**
     * 获取播放器
     *
     * @return
     */
    public PolyvVideoView getVideoView() {
        return videoView;
    }

    /**
     * These four overrides only delegate to the PlatformView default implementations.
     */
    @Override
    public void onFlutterViewDetached() {
        PlatformView.super.onFlutterViewDetached();
    }

    @Override
    public void onFlutterViewAttached(View view) {
        PlatformView.super.onFlutterViewAttached(view);
    }

    @Override
    public void onInputConnectionLocked() {
        PlatformView.super.onInputConnectionLocked();
    }

    @Override
    public void onInputConnectionUnlocked() {
        PlatformView.super.onInputConnectionUnlocked();
    }

    public void noOp() {
    }
}
