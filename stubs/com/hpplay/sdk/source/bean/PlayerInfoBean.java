// Stand-in for the Lebo casting SDK's play information (device SDK, not served): the decryption key
// of an encrypted video, if any.
package com.hpplay.sdk.source.bean;

public class PlayerInfoBean {
    private final AesBean aesBean;

    public PlayerInfoBean(AesBean aesBean) {
        this.aesBean = aesBean;
    }

    public AesBean getAesBean() {
        return aesBean;
    }
}
