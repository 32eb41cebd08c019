/*
 * Registers the tencent_live_package channel and, on openLiveRoom, starts TXLivePlayActivity from
 * the Flutter activity with the call's arguments as extras. The activity reference follows the
 * plugin's attach and detach callbacks, so a call made while no activity is attached is answered
 * notImplemented.
 */
package com.example.tencent_live_package;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.tencent.live.TXLivePlayActivity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/** TencentLivePackagePlugin: opens the native live room. */
public class TencentLivePackagePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private MethodChannel channel;
    private Activity activity;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "tencent_live_package");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Only the handler is removed; the field keeps the old channel until the next attach
        // replaces it.
        channel.setMethodCallHandler(null);
    }

    /**
     * openLiveRoom {liveType, liveId, nickName, avatar, userId, javaToken, unionId}: starts the
     * room with those extras.
     */
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Any other method, an argument that isn't a map, or no attached activity all fall through
        // to notImplemented.
        if (call.method.equals("openLiveRoom") && call.arguments instanceof Map && activity != null) {
            Map<?, ?> args = (Map<?, ?>) call.arguments;
            Intent intent = new Intent(activity, TXLivePlayActivity.class);
            // liveType is added only when Dart sent an int; otherwise the extra is absent rather
            // than given a default.
            if (args.get("liveType") instanceof Integer) {
                intent.putExtra("liveType", (int) (Integer) args.get("liveType"));
            }
            // A key missing from the map puts a null String extra.
            for (String key : new String[]{"liveId", "nickName", "avatar", "userId", "javaToken", "unionId"}) {
                intent.putExtra(key, (String) args.get(key));
            }
            activity.startActivity(intent);
            // Answers true once the start has been requested, not when the room has opened.
            result.success(true);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }
}
