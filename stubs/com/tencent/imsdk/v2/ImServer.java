// Part of the stand-in for Tencent's IM SDK (com.tencent.imsdk.v2, a chat service that can't be
// had): the in-process IM service behind V2TIMManager. It keeps the groups and their members, the
// group messages, the users' profiles and the error codes calls are to answer with; answers and
// events reach the client on the main looper, as the service's would.
//
// Its public static methods are the stand-in's only surface for tests and the start command, which
// act through them as the other side (another user, the teacher, the service):
//   reset()                                  forget everything, log the client out (between tests)
//   setProfile(userId, nickName, faceUrl)    a user's profile, sent with that user's messages
//   enterGroup(groupId, userId)              another user enters: counted, onMemberEnter
//   leaveGroup(groupId, userId)              another user leaves: no longer counted, onMemberLeave
//   sendText(groupId, userId, text, cloudCustomData)
//   sendImage(groupId, userId, cloudCustomData, thumbUrl, originUrl, width, height)
//   sendCustom(groupId, userId, data, extension)          group messages from another user
//   sendCustomData(groupId, customData)      the group's custom data (onReceiveRESTCustomData)
//   setError(call, code)                     a V2TIMManager call's name ("initSDK", "login",
//       "logout", "joinGroup", "quitGroup", "sendGroupTextMessage", "setSelfInfo",
//       "getGroupsInfo", "downloadImage") answers with that code (e.g. 10017 or 20012 for a
//       muted sender) until set to 0
//   kickOffline()                            the user logs in elsewhere: onKickedOffline
//   getMessages(groupId), getNickName(userId)     what the service holds
// Messages and events go to the client only when its logged-in user is in the group, and never
// back to their sender's listeners (the sender's callback gets its own message).
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class ImServer {
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_DOWNLOAD = 6008;
    static final int ERR_NOT_MEMBER = 10007;
    static final int ERR_ALREADY_MEMBER = 10013;

    static final Map<String, Set<String>> GROUPS = new HashMap<>();
    private static final Map<String, List<V2TIMMessage>> MESSAGES = new HashMap<>();
    private static final Map<String, V2TIMUserFullInfo> PROFILES = new HashMap<>();
    private static final Map<String, Integer> ERRORS = new HashMap<>();
    private static int lastId;

    public static void reset() {
        GROUPS.clear();
        MESSAGES.clear();
        PROFILES.clear();
        ERRORS.clear();
        V2TIMManager.getInstance().unInitSDK();
    }

    public static void setProfile(String userId, String nickName, String faceUrl) {
        V2TIMUserFullInfo profile = profile(userId);
        profile.nickName = nickName;
        profile.faceUrl = faceUrl;
    }

    public static void enterGroup(final String groupId, String userId) {
        if (members(groupId).add(userId)) {
            tellGroup(groupId, userId, listener -> listener.onMemberEnter(groupId, Collections.singletonList(new V2TIMGroupMemberInfo())));
        }
    }

    public static void leaveGroup(final String groupId, String userId) {
        if (members(groupId).remove(userId)) {
            tellGroup(groupId, userId, listener -> listener.onMemberLeave(groupId, new V2TIMGroupMemberInfo()));
        }
    }

    public static String sendText(String groupId, String userId, String text, String cloudCustomData) {
        return deliver(message(groupId, userId, new V2TIMTextElem(text), cloudCustomData));
    }

    /** thumbUrl and originUrl: where the two sizes download from (file: or http: URLs). */
    public static String sendImage(String groupId, String userId, String cloudCustomData, String thumbUrl,
                                   String originUrl, int width, int height) {
        String uuid = "img" + (lastId + 1);
        return deliver(message(groupId, userId, new V2TIMImageElem(Arrays.asList(
                new V2TIMImageElem.V2TIMImage(V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN, uuid, width, height, originUrl),
                new V2TIMImageElem.V2TIMImage(V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB, uuid, width, height, thumbUrl))),
                cloudCustomData));
    }

    public static String sendCustom(String groupId, String userId, byte[] data, byte[] extension) {
        return deliver(message(groupId, userId, new V2TIMCustomElem(data, extension), null));
    }

    public static void sendCustomData(final String groupId, final byte[] customData) {
        tellGroup(groupId, null, listener -> listener.onReceiveRESTCustomData(groupId, customData));
    }

    /** Hands a group event from that user to the client's group listeners, if the client hears it. */
    private static void tellGroup(String groupId, String fromUser, Consumer<V2TIMGroupListener> event) {
        if (hears(groupId, fromUser)) {
            for (V2TIMGroupListener listener : new ArrayList<>(V2TIMManager.getInstance().groupListeners)) {
                post(() -> event.accept(listener));
            }
        }
    }

    public static void setError(String call, int code) {
        ERRORS.put(call, code);
    }

    public static void kickOffline() {
        final V2TIMManager client = V2TIMManager.getInstance();
        final V2TIMSDKListener listener = client.sdkListener;
        if (client.loginUser != null && listener != null) {
            client.loginUser = null;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onKickedOffline();
                }
            });
        }
    }

    public static List<V2TIMMessage> getMessages(String groupId) {
        List<V2TIMMessage> list = MESSAGES.get(groupId);
        return list == null ? new ArrayList<V2TIMMessage>() : new ArrayList<>(list);
    }

    public static String getNickName(String userId) {
        V2TIMUserFullInfo profile = PROFILES.get(userId);
        return profile == null ? null : profile.nickName;
    }

    static Set<String> members(String groupId) {
        Set<String> members = GROUPS.get(groupId);
        if (members == null) {
            members = new LinkedHashSet<>();
            GROUPS.put(groupId, members);
        }
        return members;
    }

    static V2TIMUserFullInfo profile(String userId) {
        V2TIMUserFullInfo profile = PROFILES.get(userId);
        if (profile == null) {
            profile = new V2TIMUserFullInfo();
            PROFILES.put(userId, profile);
        }
        return profile;
    }

    static V2TIMMessage message(String groupId, String userId, V2TIMElem elem, String cloudCustomData) {
        V2TIMUserFullInfo sender = PROFILES.get(userId);
        String self = V2TIMManager.getInstance().loginUser;
        return new V2TIMMessage("msg" + (++lastId), groupId, userId, sender != null ? sender : new V2TIMUserFullInfo(),
                self != null && self.equals(userId), elem, cloudCustomData);
    }

    /** Keeps the message and hands it to the client's listeners if they are to hear it. */
    static String deliver(final V2TIMMessage message) {
        List<V2TIMMessage> list = MESSAGES.get(message.getGroupID());
        if (list == null) {
            list = new ArrayList<>();
            MESSAGES.put(message.getGroupID(), list);
        }
        list.add(message);
        if (hears(message.getGroupID(), message.getUserID())) {
            for (final V2TIMAdvancedMsgListener listener : new ArrayList<>(V2TIMManager.getMessageManager().listeners)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRecvNewMessage(message);
                    }
                });
            }
        }
        return message.getMsgID();
    }

    /** Whether the client hears an event of the group caused by fromUser. */
    private static boolean hears(String groupId, String fromUser) {
        String self = V2TIMManager.getInstance().loginUser;
        Set<String> members = GROUPS.get(groupId);
        return self != null && !self.equals(fromUser) && members != null && members.contains(self);
    }

    static int error(String call) {
        Integer code = ERRORS.get(call);
        return code == null ? 0 : code;
    }

    static String desc(int code) {
        return "IM error " + code;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void answer(final V2TIMCallback callback, final int code) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (code == 0) {
                        callback.onSuccess();
                    } else {
                        callback.onError(code, desc(code));
                    }
                }
            });
        }
    }

    static <T> void answer(final V2TIMValueCallback<T> callback, final int code, final T value) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (code == 0) {
                        callback.onSuccess(value);
                    } else {
                        callback.onError(code, desc(code));
                    }
                }
            });
        }
    }
}
