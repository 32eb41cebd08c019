// Stand-in for the Lebo casting SDK's player details (device SDK, not served): the AES key and iv
// of an encrypted video, if any.
package com.hpplay.sdk.source.bean;

public class PlayerInfoBean {
    private AesBean aesBean;

    public AesBean getAesBean() {
        return aesBean;
    }

    public void setAesBean(AesBean aesBean) {
        this.aesBean = aesBean;
    }
}
