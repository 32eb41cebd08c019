// Stand-in for Tencent's IM SDK (a chat service that can't be had), see ImServer: a change of a group's info (never sent by the stand-in).
package com.tencent.imsdk.v2;

public class V2TIMGroupChangeInfo {
}
