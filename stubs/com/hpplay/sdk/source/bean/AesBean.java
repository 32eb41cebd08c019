// Stand-in for the Lebo casting SDK's AES details (device SDK, not served): key and iv with which
// the receiver decrypts the video.
package com.hpplay.sdk.source.bean;

public class AesBean {
    private String key;
    private String iv;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }
}
