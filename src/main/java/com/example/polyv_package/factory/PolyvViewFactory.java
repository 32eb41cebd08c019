/*
 * Creates video player platform views, each with its own method channel named in the creation
 * arguments, and routes that channel's calls to its view. create reads channelName, builds a
 * PolyvVideoPlatformView and installs a handler that calls onPlayerMethodCall. It returns null
 * when the name is missing, empty or equal to the plugin's main channel. onPlayerMethodCall maps
 * method names to playback, seek, speed, quality, audio mode, teaser and screencast requests.
 * requestCastAuth resolves a play path asynchronously and answers later with the URL, the start
 * position and any AES key and iv. Exceptions are printed and answered as errors.
 */
package com.example.polyv_package.factory;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.screencast.PolyvScreencastHelper;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.example.polyv_package.view.PolyvVideoPlatformView;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.bean.AesBean;
import com.hpplay.sdk.source.bean.PlayerInfoBean;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.HashMap;
import java.util.Map;

public class PolyvViewFactory extends PlatformViewFactory {
    /**
     * Kept so create can reach the binary messenger for each new view's channel.
     */
    private FlutterPlugin.FlutterPluginBinding pluginBinding;

    public PolyvViewFactory(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // The standard codec decodes the creation arguments sent from Dart into the Map that
        // create reads.
        super(StandardMessageCodec.INSTANCE);
        this.pluginBinding = flutterPluginBinding;
    }

    /**
     * 处理platformView播放器对应的方法通道调用
     */
    private static void onPlayerMethodCall(PolyvVideoPlatformView platformView, Context context, MethodCall call, MethodChannel.Result result) {
        // Any exception thrown while handling a call is printed and answered as an error.
        try {
            if (call.method.equals("play")) {//播放
                platformView.startPlayback();
                result.success(null);
            } else if (call.method.equals("playVideo")) {//播放指定vid视频
                try {
                    // Needs keys polyVid, seekTime, startTime and isOffline; a missing int or
                    // boolean fails on unboxing, the exception is printed and answered as an error
                    // and no video loads.
                    HashMap hashMap = (HashMap) call.arguments;
                    String playVid = (String) hashMap.get("polyVid");
                    int headSeconds = (int) hashMap.get("seekTime");
                    int tailSeconds = (int) hashMap.get("startTime");
                    boolean isLocalVideo = (boolean) hashMap.get("isOffline");
                    PolyvVideoView polyvVideoView = platformView.getVideoView();
                    if (polyvVideoView != null) {
                        platformView.setHeadSeconds(headSeconds);
                        platformView.setTailSeconds(tailSeconds);
                        // Loads with the view's current bitrate, so the previously selected
                        // quality carries over. When no video view exists, nothing loads but
                        // success is still returned.
                        platformView.loadVideo(playVid, polyvVideoView.getBitRate(), isLocalVideo);
                    }
                    result.success(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.error(e.toString(), e.getMessage(), null);
                }
            } else if (call.method.equals("pause")) {    //   暂停播放
                platformView.pausePlayback();
                result.success(null);
            } else if (call.method.equals("seek")) {
                PolyvVideoView polyvVideoView = platformView.getVideoView();
                if (polyvVideoView != null) {
                    try {
                        int progress = (int) call.arguments;
                        // Converts seconds to milliseconds, for example 90 becomes 90000. The
                        // 1000L literal makes the multiplication long.
                        long seekValue = progress * 1000L;
                        platformView.seekAndResume(seekValue);
                        result.success(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.error(e.toString(), e.getMessage(), null);
                    }
                }
            } else if (call.method.equals("switchPlaySpeed")) {    //    切换倍速
                PolyvVideoView polyvVideoView = platformView.getVideoView();
                if (polyvVideoView != null) {
                    // toString accepts a number or a string, so 1.5 and "1.5" both become 1.5f; a
                    // non-numeric value is caught below, answered as an error and leaves the speed
                    // unchanged.
                    String speed = call.arguments.toString();
                    try {
                        if (!TextUtils.isEmpty(speed)) {
                            float speednum = Float.valueOf(speed);
                            platformView.setSpeed(speednum);
                            polyvVideoView.setSpeed(speednum);
                        }
                        result.success(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.error(e.toString(), e.getMessage(), null);
                    }
                }
            } else if (call.method.equals("switchQuality")) {  //切换清晰度
                PolyvVideoView polyvVideoView = platformView.getVideoView();
                if (polyvVideoView != null) {
                    // The argument must arrive as an Integer.
                    polyvVideoView.changeBitRate((Integer) call.arguments);
                    result.success(null);
                }
            } else if (call.method.equals("switchVideoOrAudio")) { //切换音频视频  false（视频 true音频）
                // Answers false and leaves the mode unchanged when the view has no audio source.
                // Otherwise it applies the flag and answers true.
                if (!platformView.hasAudioSource()) {
                    result.success(false);
                    return;
                }
                platformView.setAudioMode((boolean) call.arguments);
                result.success(true);
            } else if (call.method.equals("setCustomTeaser")) {//设置自定义片头片尾
                try {
                    HashMap hashMap = (HashMap) call.arguments;
                    // Needs the keys enable, teaserUrl, teaserFilePath and teaserDuration. A
                    // missing boolean or int fails on unboxing and is answered as an error.
                    boolean isTeaserTailer = (boolean) hashMap.get("enable"); //是否打开
                    String headPicPath = (String) hashMap.get("teaserUrl");
                    String tailPicPath = (String) hashMap.get("teaserFilePath");
                    int continueTeaserTailTime = (int) hashMap.get("teaserDuration");   //   持续时间
                    platformView.configureTeaser(isTeaserTailer, headPicPath, tailPicPath, continueTeaserTailTime);
                    result.success(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.error(e.toString(), e.getMessage(), null);
                }
            } else if (call.method.equals("requestCastAuthInfo")) {//请求投屏鉴权
                // requestCastAuth answers result itself, either from its catch block or later from
                // an asynchronous callback.
                requestCastAuth(context, platformView, call, result);
            } else {
                result.notImplemented();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.error(e.toString(), e.getMessage(), null);
        }
    }

    /**
     * 投屏
     * @param context 上下文
     * @param polyvVideoPlatformView 播放器视图
     * @param call 参数
     * @param result 回调
     */
    private static void requestCastAuth(@Nullable Context context, PolyvVideoPlatformView polyvVideoPlatformView, MethodCall call, MethodChannel.Result result) {
        try {
            HashMap hashMap = (HashMap) call.arguments;
            String playVid = (String) hashMap.get("polyVid");
            // The keys polyVid and quality are required, and quality must be an int or unboxing
            // throws into the catch below.
            int quality = (int) hashMap.get("quality");
            PolyvVideoView videoView = polyvVideoPlatformView.getVideoView();
            // Resolved asynchronously; result is answered later from the inner callback.
            videoView.getPlayPathWithBitRateAsync(quality, new PolyvVideoView.Consumer<String>() {
                @Override
                public void accept(String playPath) {
                    // This runs only after the play path for the requested quality has been
                    // resolved.
                    Video video = videoView.getVideo();
                    final LelinkPlayerInfo playInfo = new LelinkPlayerInfo();
                    PolyvScreencastHelper.getInstance().transformPlayObject(playInfo, video, quality, playPath, new PolyvScreencastHelper.PolyvCastTransformCallback() {
                        @Override
                        public void onSucceed(Object mediaPlayer, String playPath) {
                            // The position is read when the transform succeeds, not when the
                            // request arrived.
                            int startPosition = polyvVideoPlatformView.getCurrentPositionSeconds(); // startPosition为 视频当前已经播放到的位置。
                            Map<String, Object> params = new HashMap<>();
                            params.put("playURL", playPath);
                            params.put("startPosition", startPosition);
                            PlayerInfoBean playerInfoBean = playInfo.getPlayInfoBean();
                            // The key and iv are added only when the transformed player info has
                            // an AES bean and the value is non-empty.
                            if (playerInfoBean != null) {
                                if (playerInfoBean.getAesBean() != null) {
                                    AesBean aesBean = playerInfoBean.getAesBean();
                                    if (!TextUtils.isEmpty(aesBean.getKey())) {
                                        params.put("key", aesBean.getKey());
                                    }
                                    if (!TextUtils.isEmpty(aesBean.getIv())) {
                                        params.put("iv", aesBean.getIv());
                                    }
                                }
                            }
                            // isEncrypt is always sent as false, whether or not a key or iv was
                            // added.
                            params.put("isEncrypt", false);
                            result.success(params);
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            e.printStackTrace();
                            // Shows the failure message to the user with the creation context
                            // before answering the error.
                            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            result.error(e.toString(), e.getMessage(), null);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            result.error(e.toString(), e.getMessage(), null);
        }
    }

    @NonNull
    @Override
    public PlatformView create(@Nullable Context context, int viewId, @Nullable Object args) {
        // Creation arguments are expected to decode as a Map; anything without a usable
        // channelName makes create return null.
        Map<String, Object> argsMap = (Map) args;
        if (argsMap != null && argsMap.size() > 0) {
            Object channelName = argsMap.get("channelName");
            // The plugin's own channel name is refused, since registering a handler under it on
            // the shared messenger would replace the plugin's handler.
            if (channelName != null && !TextUtils.isEmpty(channelName.toString()) && !channelName.toString().equals("com.example.union/polyNative")) {
                PolyvVideoPlatformView polyvVideoPlatformView = new PolyvVideoPlatformView(context, pluginBinding.getBinaryMessenger(), channelName.toString());
                // Each view gets a separate channel whose handler captures that view and its
                // creation context, so calls on one channel only drive that view.
                new MethodChannel(pluginBinding.getBinaryMessenger(), channelName.toString()).setMethodCallHandler((call, result) -> {/**配置播放器对应的方法通道**/
                    onPlayerMethodCall(polyvVideoPlatformView, context, call, result);
                });
                return polyvVideoPlatformView;
            }
        }
        // This is reached when the arguments are null or empty, or when channelName is missing,
        // empty or equal to the main channel name.
        return null;
    }
}
