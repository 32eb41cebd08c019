/*
 * Wraps one LelinkSourceSDK per activity and routes its browse, connect and player callbacks back
 * to Dart. Callers set the credentials, get the instance, give it the channel, then browse. A
 * receiver is then picked by name from the latest browse result, connected and played to. Between
 * calls the manager keeps the latest browse list, the last connected receiver and the last play
 * state, and every event to Dart goes through toDart.
 */
package com.example.lebo_package;

import android.app.Activity;

import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.bean.AesBean;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Drives the casting SDK for LeboPlugin: browses for receivers, connects one, casts a video to it
 * and controls the playback. It tells Dart over the plug-in's channel, on the main thread:
 * onBrowse(names of the receivers found), onSessionState({deviceName, connected}),
 * onPlayState(1 playing, 2 paused) and onSeekComplete(position).
 */
public class LelinkManager implements IBrowseListener, IConnectListener, ILelinkPlayerListener {
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    private static String appId;
    private static String appSecret;
    /**
     * Replaced whenever getInstance is asked for a different activity, so the SDK and its
     * listeners are bound to the newest one.
     */
    private static LelinkManager instance;

    private final Activity activity;
    private final LelinkSourceSDK sdk;
    private MethodChannel channel;
    private List<LelinkServiceInfo> services = new ArrayList<>();
    private LelinkServiceInfo lastServiceInfo;
    private int playState;

    private LelinkManager(Activity activity) {
        this.activity = activity;
        // The static credentials are read here, so setAppIdAndSecret must run before the first
        // getInstance. Later changes affect only instances made afterwards.
        sdk = new LelinkSourceSDK(activity, appId, appSecret);
        sdk.setBrowseResultListener(this);
        sdk.setConnectListener(this);
        sdk.setPlayListener(this);
    }

    public static void setAppIdAndSecret(String id, String secret) {
        appId = id;
        appSecret = secret;
    }

    /** One manager for the activity, made with the credentials set before. */
    public static synchronized LelinkManager getInstance(Activity activity) {
        // A different activity gets a new SDK object and the old instance is dropped with its
        // channel, so setMethodChannel has to be called again.
        if (instance == null || instance.activity != activity) {
            instance = new LelinkManager(activity);
        }
        return instance;
    }

    public void setMethodChannel(MethodChannel channel) {
        this.channel = channel;
    }

    private void toDart(String method, Object arguments) {
        // invokeMethod has to run on the platform's main thread. The channel is read only when the
        // task runs, so an event queued while it is still null is dropped.
        activity.runOnUiThread(() -> {
            if (channel != null) channel.invokeMethod(method, arguments);
        });
    }

    public void startBrowse() {
        sdk.startBrowse();
    }

    public void stopBrowse() {
        sdk.stopBrowse();
    }

    @Override
    public void onBrowse(List<LelinkServiceInfo> list) {
        // The list is replaced rather than merged, so findServiceByName sees only the receivers of
        // the latest callback.
        services = list;
        List<String> names = new ArrayList<>();
        for (LelinkServiceInfo info : list) names.add(info.getName());
        toDart("onBrowse", names);
    }

    /** The receiver of that name among those found last, or null. */
    public LelinkServiceInfo findServiceByName(String name) {
        for (LelinkServiceInfo info : services) {
            if (info.getName().equals(name)) return info;
        }
        return null;
    }

    public void connect(LelinkServiceInfo info) {
        sdk.connect(info);
    }

    public void disconnect(LelinkServiceInfo info) {
        sdk.disconnect(info);
    }

    public List<LelinkServiceInfo> getConnectedServices() {
        return sdk.getConnectInfos();
    }

    public LelinkServiceInfo getLastServiceInfo() {
        return lastServiceInfo;
    }

    /** Forgets the last device and its playback. */
    public void resetConnection() {
        lastServiceInfo = null;
        // 0 is neither STATE_PLAYING nor STATE_PAUSED and means no known playback, the same value
        // the field holds before any onStart.
        playState = 0;
    }

    @Override
    public void onConnect(LelinkServiceInfo info) {
        // Only a connect records the receiver. A disconnect leaves it, so getLastServiceInfo keeps
        // returning it until resetConnection.
        lastServiceInfo = info;
        tellSession(new SessionState(true, info.getName()));
    }

    @Override
    public void onDisconnect(LelinkServiceInfo info) {
        // A disconnect without a receiver still reaches Dart, with deviceName null.
        tellSession(new SessionState(false, info == null ? null : info.getName()));
    }

    private void tellSession(SessionState state) {
        HashMap<String, Object> arguments = new HashMap<>();
        arguments.put("deviceName", state.getDeviceName());
        arguments.put("connected", state.isConnected());
        toDart("onSessionState", arguments);
    }

    /** Casts the URL to the connected receiver from that position; key and iv decrypt it. */
    public void startPlay(String url, int type, int position, String key, String iv) {
        LelinkPlayerInfo info = new LelinkPlayerInfo();
        info.setUrl(url);
        info.setType(type);
        info.setStartPosition(position);
        AesBean aes = new AesBean();
        aes.setKey(key);
        aes.setIv(iv);
        // The key and iv travel in the play-info bean of the same LelinkPlayerInfo that is handed
        // to the SDK below.
        info.getPlayInfoBean().setAesBean(aes);
        sdk.startPlayMedia(info);
    }

    public int getPlayState() {
        return playState;
    }

    public void pause() {
        sdk.pause();
    }

    public void resume() {
        sdk.resume();
    }

    public void seekTo(int position) {
        sdk.seekTo(position);
    }

    public void setDragging(boolean dragging) {
        sdk.setDragging(dragging);
    }

    @Override
    public void onStart() {
        setPlayState(STATE_PLAYING);
    }

    @Override
    public void onPause() {
        setPlayState(STATE_PAUSED);
    }

    private void setPlayState(int state) {
        // Stored before Dart is told, so getPlayState already matches by the time the event
        // arrives.
        playState = state;
        toDart("onPlayState", state);
    }

    @Override
    public void onSeekComplete(int position) {
        toDart("onSeekComplete", position);
    }
}
