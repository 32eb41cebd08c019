// Stand-in for Tencent's IM SDK (a chat service that can't be had), see ImServer: a read receipt (never sent by the stand-in).
package com.tencent.imsdk.v2;

public class V2TIMMessageReceipt {
}
