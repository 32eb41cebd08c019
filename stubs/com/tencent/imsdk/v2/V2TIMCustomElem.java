// Stand-in for Tencent's IM SDK (a chat service that can't be had), see ImServer: a custom message's content (data and extension bytes).
package com.tencent.imsdk.v2;

public class V2TIMCustomElem extends V2TIMElem {
    private final byte[] data;
    private final byte[] extension;

    V2TIMCustomElem(byte[] data, byte[] extension) {
        this.data = data;
        this.extension = extension;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getExtension() {
        return extension;
    }
}
