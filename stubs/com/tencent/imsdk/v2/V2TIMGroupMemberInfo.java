// Stand-in for Tencent's IM SDK (a chat service that can't be had), see ImServer: a group member, as group events name them.
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberInfo {
}
