package com.tencent.live.bean;

/**
 * A chat message as the live room reads it: who sent it, its id and group, and its text (extra),
 * which starts with the sender's role prefix ("setOwnerUserMsg:" or "setUnionMemberMsg:").
 */
public class TxLiveMessageBean {
    private String id;
    private String groupId;
    private String userId;
    private String nickName;
    private String faceUrl;
    private String extra;
    private boolean self;
    private boolean atMessage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** Whether the viewer sent it. */
    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    /** Whether it mentions the viewer. */
    public boolean isAtMessage() {
        return atMessage;
    }

    public void setAtMessage(boolean atMessage) {
        this.atMessage = atMessage;
    }
}
