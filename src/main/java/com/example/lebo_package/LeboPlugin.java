/*
 * Bridges a Flutter method channel named "lebo_package" to a LelinkManager instance so Dart code
 * can drive device search, connection and playback. onAttachedToEngine creates the channel and
 * registers this object, and onMethodCall sends each call by name to a helper that reads the
 * argument map and calls the manager. "config" has to arrive first: until initSdk stores the
 * manager, service stays null and every other action is skipped without effect. The Activity
 * captured in onAttachedToActivity is used when the manager is created and for toasts. Only
 * initSdk, notImplemented and the non-map error branches reply to Flutter.
 */
package com.example.lebo_package;

import android.app.Activity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.HashMap;
import java.util.List;

/** LeboPlugin */
public class LeboPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;

    /**
     * Null until the "config" call succeeds, which is why every action checks it first.
     */
    private LelinkManager service;
    /**
     * Activity
     */
    private Activity activity = null;

    /**
     * Falls back to a short toast on the stored activity when the manager was never created.
     */
    private void connectToDevice(LelinkServiceInfo info) {
        if (service != null) {
            service.connect(info);
        } else {
            Toast.makeText(activity, "未初始化或未选择设备", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Missing "appId" or "secretKey" keys reach setAppIdAndSecret as null. The credentials are set
     * before getInstance, and the channel is handed over only after that. The activity passed in
     * is whatever onAttachedToActivity stored, so it is null if config runs before attachment.
     */
    private void initSdk(Object arguments, @NonNull Result result) {
        if (arguments instanceof HashMap) {
            /* 初始化SDK */
            HashMap<String, String> paramMap = (HashMap<String, String>) arguments;
            String appId = paramMap.get("appId");
            String secretKey = paramMap.get("secretKey");
            /**
             * 设置sdk appID和SecretKey
             */
            LelinkManager.setAppIdAndSecret(appId, secretKey);
            this.service = LelinkManager.getInstance(this.activity);
            this.service.setMethodChannel(channel);
            result.success(true);
        } else {
            result.error("-1", "乐播sdk初始化失败", "");
        }
    }

    private void togglePlayback() {
        if (service != null) {
            // Playing pauses; every other state resumes, and nothing replies to Flutter.
            if (service.getPlayState() == LelinkManager.STATE_PLAYING) {
                pausePlayback();
            } else {
                resumePlayback();
            }
        }
    }

    /**
     * Order matters: the device is looked up by name, browsing stops if a device is already
     * connected, the last device is disconnected, and only then is the new one connected. A
     * non-map argument gets an error reply, while a missing manager is skipped silently.
     */
    private void connectDevice(Object arguments, @NonNull Result result) {
        if (arguments instanceof HashMap) {
            if (service != null) {
                HashMap<String, String> paramMap = (HashMap<String, String>) arguments;
                String deviceName = paramMap.get("name");
                // The looked-up info is passed on to connectToDevice as returned, even when no device
                // matches the name.
                LelinkServiceInfo deviceInfo = service.findServiceByName(deviceName);
                stopSearchIfDevices();
                disconnectDevice();
                connectToDevice(deviceInfo);
            }
        } else {
            result.error("-1", "连接设备失败", "");
        }
    }

    /**
     * Browsing stops only when the connected list is non-null and holds at least one entry. A null
     * service or an empty list leaves the search running.
     */
    private void stopSearchIfDevices() {
        List<LelinkServiceInfo> connectInfos = service != null ? service.getConnectedServices() : null;
        if (service != null && connectInfos != null && !connectInfos.isEmpty()) {
            service.stopBrowse();
        }
    }

    /**
     * 断开连接
     */
    public void disconnectDevice() {
        if (service != null) {
            LelinkServiceInfo lastInfo = service.getLastServiceInfo();
            // With no last device recorded there is nothing to disconnect, so resetConnection is
            // also skipped.
            if (lastInfo != null) {
                /**
                 * 断开设备连接。
                 */
                service.disconnect(lastInfo);
                service.resetConnection();
            }
        }
    }

    /**
     * 投屏暂停
     */
    public void pausePlayback() {
        // Pauses only while at least one connected service is listed; otherwise the call does
        // nothing.
        List<LelinkServiceInfo> connectInfos = service != null ? service.getConnectedServices() : null;
        if (service != null && connectInfos != null && !connectInfos.isEmpty()) {
            /**
             * 投放暂停播放。
             */
            service.pause();
        }
    }

    public void playVideo(Object arguments, @NonNull Result result) {
        if (arguments instanceof HashMap) {
            if (service != null) {
                HashMap<String, Object> paramMap = (HashMap<String, Object>) arguments;
                String url = (String) paramMap.get("playURL");
                // These casts unbox directly, so a missing "startPosition" or "isEncrypt" key
                // throws NullPointerException.
                int position = (int) paramMap.get("startPosition");
                boolean isEncrypt = (boolean) paramMap.get("isEncrypt");
                String key = (String) paramMap.get("key");
                String iv = (String) paramMap.get("iv");
                /**
                 * 播放推送接口
                 */
                service.startPlay(url, 102, position, key, iv);
            }
        } else {
            result.error("-1", "播放失败", "");
        }
    }

    /**
     * 投屏播放
     */
    public void resumePlayback() {
        // Same guard as pausePlayback: resumes only when the connected list is non-empty.
        List<LelinkServiceInfo> connectInfos = service != null ? service.getConnectedServices() : null;
        if (service != null && connectInfos != null && !connectInfos.isEmpty()) {
            /**
             * 投放恢复播放。
             * */
            service.resume();
        }
    }

    /**
     * 快进/快退到指定位置
     */
    public void seekTo(Object arguments, @NonNull Result result) {
        if (arguments instanceof HashMap) {
            if (service != null) {
                HashMap<String, Integer> paramMap = (HashMap<String, Integer>) arguments;
                // Unboxing a missing "seekTime" throws NullPointerException before any seek is
                // sent.
                int seekTime = paramMap.get("seekTime");
                /**
                 * 快进到目标时间位置。
                 */
                service.seekTo(seekTime);
            }
        } else {
            result.error("-1", "跳转指定位置播放失败", "");
        }
    }

    /**
     * 拖拽进度条状态
     */
    public void onSliderDrag(Object arguments) {
        // Never replies to Flutter, and a non-map argument is ignored rather than reported.
        if (arguments instanceof HashMap) {
            if (service != null) {
                HashMap<String, Boolean> paramMap = (HashMap<String, Boolean>) arguments;
                boolean isDrag = paramMap.get("isDrag");
                service.setDragging(isDrag);
            }
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // This reference is never cleared, because the detach callbacks below are empty.
        this.activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivity() {

    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // The channel name must match the name the Dart side uses, or calls never arrive here.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "lebo_package");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        // The string comparisons run in order, and the first match handles the call.
        if (call.method.equals("config")) {
            initSdk(call.arguments, result);
        } else if (call.method.equals("searchStart")) {
            if (service != null) {
                /**
                 * 开启设备搜索。
                 */
                service.startBrowse();
            }
        } else if (call.method.equals("searchStop")) {
            if (service != null) {
                /**
                 * 停止设备搜索。
                 */
                service.stopBrowse();
            }
        } else if (call.method.equals("connect")) {
            connectDevice(call.arguments, result);
        } else if (call.method.equals("disconnect")) {
            disconnectDevice();
        } else if (call.method.equals("playVideo")) {
            playVideo(call.arguments, result);
        } else if (call.method.equals("pauseOrResume")) {
            togglePlayback();
        } else if (call.method.equals("seek")) {
            seekTo(call.arguments, result);
        } else if (call.method.equals("sliderDragChange")) {
            onSliderDrag(call.arguments);
        } else {
            // Any name not listed above gets notImplemented so the Dart caller is not left
            // waiting.
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Only the handler is removed. The manager and activity references stay set.
        channel.setMethodCallHandler(null);
    }
}
