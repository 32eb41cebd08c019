// Stand-in for Tencent's IM SDK (a chat service that can't be had), see ImServer: a group's info.
package com.tencent.imsdk.v2;

public class V2TIMGroupInfo {
    private final int memberCount;

    V2TIMGroupInfo(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getMemberCount() {
        return memberCount;
    }
}
