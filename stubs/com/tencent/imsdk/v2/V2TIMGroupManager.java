// Stand-in for Tencent's IM SDK (a chat service that can't be had), see ImServer: the groups' info.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class V2TIMGroupManager {
    /** One result a group, in the order asked: its member count, or no info if it doesn't exist. */
    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        int code = V2TIMManager.getInstance().loginUser == null ? ImServer.ERR_NOT_LOGGED_IN : ImServer.error("getGroupsInfo");
        List<V2TIMGroupInfoResult> results = new ArrayList<>();
        for (String groupID : groupIDList) {
            Set<String> members = ImServer.GROUPS.get(groupID);
            results.add(new V2TIMGroupInfoResult(members == null ? null : new V2TIMGroupInfo(members.size())));
        }
        ImServer.answer(callback, code, results);
    }
}
