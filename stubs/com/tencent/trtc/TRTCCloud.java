// Stand-in for Tencent's TRTC real-time room SDK (a stream service that can't be had). In-process
// rooms: a client keeps the app id, user, signature and room it entered with and the views it shows
// users in; publishVideo / stopPublishVideo play a user (the teacher) sending video into a room.
// Answers come on the main looper: entering a room whose id is not a positive number (at most 9
// digits) gives onError(ERR_ROOM_ID_INVALID = -3301); else onEnterRoom, then a user's video becoming
// available or not (for those already publishing, and as they start or stop).
package com.tencent.trtc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TRTCCloud {
    public static final int ERR_ROOM_ID_INVALID = -3301;

    public interface Listener {
        void onEnterRoom();

        void onError(int code, String msg, Bundle extra);

        void onUserVideoAvailable(String userId, boolean available);
    }

    private static final Map<String, Set<String>> PUBLISHERS = new HashMap<>();
    private static final List<TRTCCloud> IN_ROOMS = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private Listener listener;
    private String sdkAppId;
    private String userId;
    private String userSig;
    private String roomId;
    private Object entering;
    private boolean muted;

    /** A user starts sending video into a room: its members hear of it. */
    public static void publishVideo(String roomId, String userId) {
        publishers(roomId).add(userId);
        for (TRTCCloud cloud : new ArrayList<>(IN_ROOMS)) {
            if (roomId.equals(cloud.roomId)) {
                cloud.postVideo(userId, true);
            }
        }
    }

    public static void stopPublishVideo(String roomId, String userId) {
        publishers(roomId).remove(userId);
        for (TRTCCloud cloud : new ArrayList<>(IN_ROOMS)) {
            if (roomId.equals(cloud.roomId)) {
                cloud.postVideo(userId, false);
            }
        }
    }

    /** The user ids of the clients in a room. */
    public static List<String> members(String roomId) {
        List<String> users = new ArrayList<>();
        for (TRTCCloud cloud : IN_ROOMS) {
            if (roomId.equals(cloud.roomId)) {
                users.add(cloud.userId);
            }
        }
        return users;
    }

    private static Set<String> publishers(String roomId) {
        Set<String> users = PUBLISHERS.get(roomId);
        if (users == null) {
            users = new LinkedHashSet<>();
            PUBLISHERS.put(roomId, users);
        }
        return users;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void enterRoom(String sdkAppId, String userId, String userSig, final String roomId) {
        this.sdkAppId = sdkAppId;
        this.userId = userId;
        this.userSig = userSig;
        this.roomId = roomId;
        final Object attempt = new Object();
        entering = attempt;
        handler.post(() -> {
            if (listener == null || entering != attempt) {
                return;
            }
            if (roomId == null || !roomId.matches("[1-9][0-9]{0,8}")) {
                this.roomId = null;
                listener.onError(ERR_ROOM_ID_INVALID, "invalid room id: " + roomId, new Bundle());
                return;
            }
            IN_ROOMS.add(this);
            listener.onEnterRoom();
            for (String publisher : new ArrayList<>(publishers(roomId))) {
                listener.onUserVideoAvailable(publisher, true);
            }
        });
    }

    public void exitRoom() {
        IN_ROOMS.remove(this);
        roomId = null;
        entering = null;
        for (TXCloudVideoView view : remoteViews.values()) {
            view.setSource(null);
        }
        remoteViews.clear();
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUserId() {
        return userId;
    }

    /** Shows a user's video in the view. */
    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
        view.setSource(userId);
        view.setPaused(muted);
    }

    public void stopRemoteView(String userId) {
        TXCloudVideoView view = remoteViews.remove(userId);
        if (view != null && userId.equals(view.getSource())) {
            view.setSource(null);
        }
    }

    /** Stops (true) or resumes (false) receiving every user's video. */
    public void muteAllRemoteVideo(boolean mute) {
        muted = mute;
        for (TXCloudVideoView view : remoteViews.values()) {
            view.setPaused(mute);
        }
    }

    private void postVideo(final String user, final boolean available) {
        final String room = roomId;
        handler.post(() -> {
            if (listener != null && room.equals(roomId)) {
                listener.onUserVideoAvailable(user, available);
            }
        });
    }
}
