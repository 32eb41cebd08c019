// Stand-in for Tencent's IM SDK (a chat service that can't be had), see ImServer: the answer to a call that gives a value.
package com.tencent.imsdk.v2;

public interface V2TIMValueCallback<T> {
    void onSuccess(T t);

    void onError(int code, String desc);
}
