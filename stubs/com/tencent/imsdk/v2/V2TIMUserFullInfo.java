// Stand-in for Tencent's IM SDK (a chat service that can't be had), see ImServer: a user's profile (nickname and avatar).
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo {
    String nickName;
    String faceUrl;

    public void setNickname(String nickName) {
        this.nickName = nickName;
    }
}
