// Stand-in for Tencent's IM SDK (a chat service that can't be had), see ImServer: a text message's content.
package com.tencent.imsdk.v2;

public class V2TIMTextElem extends V2TIMElem {
    private final String text;

    V2TIMTextElem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
