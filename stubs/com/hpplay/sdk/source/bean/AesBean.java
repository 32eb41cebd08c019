// Stand-in for the Lebo casting SDK's AES key and IV of an encrypted video (device SDK, not served).
package com.hpplay.sdk.source.bean;

public class AesBean {
    private final String key;
    private final String iv;

    public AesBean(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    public String getKey() {
        return key;
    }

    public String getIv() {
        return iv;
    }
}
