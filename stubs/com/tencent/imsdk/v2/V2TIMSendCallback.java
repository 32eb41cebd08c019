// Stand-in for Tencent's IM SDK (a chat service that can't be had), see ImServer: the answer to sending a message.
package com.tencent.imsdk.v2;

public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {
    void onProgress(int progress);
}
