// Stand-in for Tencent's IM SDK (a chat service that can't be had), see ImServer: the client (this device): init, login
// state, groups joined and quit, group text messages sent, the own profile. Calls answer on the
// main looper, as the service would, from ImServer's state.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();
    private static final V2TIMGroupManager GROUP_MANAGER = new V2TIMGroupManager();

    V2TIMSDKListener sdkListener;
    String loginUser;
    final List<V2TIMGroupListener> groupListeners = new ArrayList<>();
    private int sdkAppID;

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public static V2TIMGroupManager getGroupManager() {
        return GROUP_MANAGER;
    }

    /** False for an app id that isn't positive; else connects: onConnecting, then success or failure. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, final V2TIMSDKListener listener) {
        if (sdkAppID <= 0) {
            return false;
        }
        this.sdkAppID = sdkAppID;
        sdkListener = listener;
        final int code = ImServer.error("initSDK");
        ImServer.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null || sdkListener != listener) {
                    return;
                }
                listener.onConnecting();
                if (code == 0) {
                    listener.onConnectSuccess();
                } else {
                    listener.onConnectFailed(code, ImServer.desc(code));
                }
            }
        });
        return true;
    }

    /** Forgets the login and every listener. */
    public void unInitSDK() {
        sdkAppID = 0;
        sdkListener = null;
        loginUser = null;
        groupListeners.clear();
        MESSAGE_MANAGER.listeners.clear();
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        int code = sdkAppID <= 0 || TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig) ? ImServer.ERR_NOT_LOGGED_IN : ImServer.error("login");
        if (code == 0) {
            loginUser = userID;
        }
        ImServer.answer(callback, code);
    }

    public void logout(V2TIMCallback callback) {
        int code = ImServer.error("logout");
        if (code == 0) {
            loginUser = null;
        }
        ImServer.answer(callback, code);
    }

    public int getLoginStatus() {
        return loginUser != null ? V2TIM_STATUS_LOGINED : V2TIM_STATUS_LOGOUT;
    }

    public void addGroupListener(V2TIMGroupListener listener) {
        if (listener != null && !groupListeners.contains(listener)) {
            groupListeners.add(listener);
        }
    }

    public void removeGroupListener(V2TIMGroupListener listener) {
        groupListeners.remove(listener);
    }

    /** Joins (making the group if it is new); 10013 when already a member. */
    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        int code = loginUser == null ? ImServer.ERR_NOT_LOGGED_IN : ImServer.error("joinGroup");
        if (code == 0 && !ImServer.members(groupID).add(loginUser)) {
            code = ImServer.ERR_ALREADY_MEMBER;
        }
        ImServer.answer(callback, code);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        int code = loginUser == null ? ImServer.ERR_NOT_LOGGED_IN : ImServer.error("quitGroup");
        if (code == 0 && !ImServer.members(groupID).remove(loginUser)) {
            code = ImServer.ERR_NOT_MEMBER;
        }
        ImServer.answer(callback, code);
    }

    /**
     * Sends text to a group the user is in: the other members' listeners get it, the callback gets
     * the message sent. The priority is not used. Returns the message's id.
     */
    public String sendGroupTextMessage(String text, String groupID, int priority, V2TIMSendCallback<V2TIMMessage> callback) {
        int code = loginUser == null ? ImServer.ERR_NOT_LOGGED_IN
                : !ImServer.members(groupID).contains(loginUser) ? ImServer.ERR_NOT_MEMBER : ImServer.error("sendGroupTextMessage");
        V2TIMMessage message = ImServer.message(groupID, loginUser, new V2TIMTextElem(text), null);
        if (code == 0) {
            ImServer.deliver(message);
        }
        ImServer.answer(callback, code, message);
        return message.getMsgID();
    }

    /** Sets the nickname of the own profile; fires onSelfInfoUpdated. */
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        int code = loginUser == null ? ImServer.ERR_NOT_LOGGED_IN : ImServer.error("setSelfInfo");
        if (code == 0) {
            final V2TIMUserFullInfo profile = ImServer.profile(loginUser);
            profile.nickName = info.nickName;
            final V2TIMSDKListener listener = sdkListener;
            if (listener != null) {
                ImServer.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSelfInfoUpdated(profile);
                    }
                });
            }
        }
        ImServer.answer(callback, code);
    }
}
