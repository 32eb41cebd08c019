// Stand-in for the Lebo casting SDK's player info (device SDK, not served): what to play on the
// receiving device. Written for the video plug-in; the casting plug-in's issue writes the same class.
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.bean.PlayerInfoBean;

public class LelinkPlayerInfo {
    private String url;
    private PlayerInfoBean playInfoBean;

    public void setUrl(String url) {
        this.url = url;
    }

    public PlayerInfoBean getPlayInfoBean() {
        return playInfoBean;
    }

    public void setPlayInfoBean(PlayerInfoBean playInfoBean) {
        this.playInfoBean = playInfoBean;
    }
}
