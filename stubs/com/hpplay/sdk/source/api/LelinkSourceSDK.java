// Stand-in for the Lebo casting SDK's entry point (com.hpplay.sdk.source, a device SDK that no
// registry serves). It browses the stand-in receivers on the "network" (standin.CastReceiver),
// connects them, casts to the connected ones and controls their playback, and fires the listeners
// it is given on the caller's thread.
package com.hpplay.sdk.source.api;

import android.content.Context;

import com.hpplay.sdk.source.bean.AesBean;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;
import java.util.List;

import standin.CastReceiver;

public class LelinkSourceSDK {
    private final Context context;
    private final String appId;
    private final String appSecret;
    private final List<LelinkServiceInfo> connected = new ArrayList<>();
    private final Runnable browse = this::reportReceivers;
    private IBrowseListener browseListener;
    private IConnectListener connectListener;
    private ILelinkPlayerListener playerListener;

    public LelinkSourceSDK(Context context, String appId, String appSecret) {
        this.context = context;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public void setBrowseResultListener(IBrowseListener listener) {
        browseListener = listener;
    }

    public void setConnectListener(IConnectListener listener) {
        connectListener = listener;
    }

    public void setPlayListener(ILelinkPlayerListener listener) {
        playerListener = listener;
    }

    /** Reports the receivers on the network now and whenever one joins, until stopBrowse. */
    public void startBrowse() {
        CastReceiver.watch(browse, true);
        reportReceivers();
    }

    public void stopBrowse() {
        CastReceiver.watch(browse, false);
    }

    private void reportReceivers() {
        List<LelinkServiceInfo> found = new ArrayList<>();
        for (CastReceiver receiver : CastReceiver.all()) found.add(new LelinkServiceInfo(receiver.name));
        if (browseListener != null) browseListener.onBrowse(found);
    }

    /** A receiver that is not on the network (or no receiver) is reported as disconnected. */
    public void connect(LelinkServiceInfo info) {
        CastReceiver receiver = info == null ? null : CastReceiver.find(info.getName());
        if (receiver != null) {
            receiver.connected = true;
            connected.add(info);
        }
        if (connectListener == null) return;
        if (receiver != null) {
            connectListener.onConnect(info);
        } else {
            connectListener.onDisconnect(info);
        }
    }

    public void disconnect(LelinkServiceInfo info) {
        CastReceiver receiver = CastReceiver.find(info.getName());
        if (receiver != null) receiver.connected = false;
        for (LelinkServiceInfo each : new ArrayList<>(connected)) {
            if (each.getName().equals(info.getName())) connected.remove(each);
        }
        if (connectListener != null) connectListener.onDisconnect(info);
    }

    public List<LelinkServiceInfo> getConnectInfos() {
        return new ArrayList<>(connected);
    }

    private List<CastReceiver> connectedReceivers() {
        List<CastReceiver> receivers = new ArrayList<>();
        for (LelinkServiceInfo info : connected) {
            CastReceiver receiver = CastReceiver.find(info.getName());
            if (receiver != null) receivers.add(receiver);
        }
        return receivers;
    }

    /** The connected receivers play the media; with none connected nothing happens. */
    public void startPlayMedia(LelinkPlayerInfo info) {
        List<CastReceiver> receivers = connectedReceivers();
        AesBean aes = info.getPlayInfoBean().getAesBean();
        for (CastReceiver receiver : receivers) {
            receiver.url = info.getUrl();
            receiver.type = info.getType();
            receiver.position = info.getStartPosition();
            receiver.key = aes == null ? null : aes.getKey();
            receiver.iv = aes == null ? null : aes.getIv();
            receiver.paused = false;
        }
        if (!receivers.isEmpty() && playerListener != null) playerListener.onStart();
    }

    public void pause() {
        setPaused(true);
    }

    public void resume() {
        setPaused(false);
    }

    private void setPaused(boolean paused) {
        List<CastReceiver> receivers = connectedReceivers();
        for (CastReceiver receiver : receivers) receiver.paused = paused;
        if (receivers.isEmpty() || playerListener == null) return;
        if (paused) {
            playerListener.onPause();
        } else {
            playerListener.onStart();
        }
    }

    public void seekTo(int position) {
        List<CastReceiver> receivers = connectedReceivers();
        for (CastReceiver receiver : receivers) receiver.seek = position;
        if (!receivers.isEmpty() && playerListener != null) playerListener.onSeekComplete(position);
    }

    /** Tells the receivers whether the user is dragging the progress slider. */
    public void setDragging(boolean dragging) {
        for (CastReceiver receiver : connectedReceivers()) receiver.dragging = dragging;
    }
}
