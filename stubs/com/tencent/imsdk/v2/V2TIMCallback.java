// Stand-in for Tencent's IM SDK (a chat service that can't be had), see ImServer: the answer to a call.
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
