// Stand-in for Tencent's IM SDK (a chat service that can't be had), see ImServer: a group message, made by ImServer for
// the client's sends and the other side's.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_TEXT = 0;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;

    private final String msgID;
    private final String groupID;
    private final String userID;
    private final String nickName;
    private final String faceUrl;
    private final boolean self;
    private final V2TIMElem elem;
    private final String cloudCustomData;

    V2TIMMessage(String msgID, String groupID, String userID, V2TIMUserFullInfo sender, boolean self,
                 V2TIMElem elem, String cloudCustomData) {
        this.msgID = msgID;
        this.groupID = groupID;
        this.userID = userID;
        this.nickName = sender.nickName;
        this.faceUrl = sender.faceUrl;
        this.self = self;
        this.elem = elem;
        this.cloudCustomData = cloudCustomData;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getGroupID() {
        return groupID;
    }

    /** The sender's id, nickname and avatar. */
    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    /** Whether the client's logged-in user sent it. */
    public boolean isSelf() {
        return self;
    }

    public int getElemType() {
        return elem instanceof V2TIMImageElem ? V2TIM_ELEM_TYPE_IMAGE
                : elem instanceof V2TIMCustomElem ? V2TIM_ELEM_TYPE_CUSTOM : V2TIM_ELEM_TYPE_TEXT;
    }

    /** The content of its kind, null for a message of another kind. */
    public V2TIMTextElem getTextElem() {
        return elem instanceof V2TIMTextElem ? (V2TIMTextElem) elem : null;
    }

    public V2TIMImageElem getImageElem() {
        return elem instanceof V2TIMImageElem ? (V2TIMImageElem) elem : null;
    }

    public V2TIMCustomElem getCustomElem() {
        return elem instanceof V2TIMCustomElem ? (V2TIMCustomElem) elem : null;
    }

    public String getCloudCustomData() {
        return cloudCustomData;
    }
}
