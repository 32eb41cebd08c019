// Stand-in for the Lebo casting SDK's description of what to play (device SDK, not served): the
// media URL, its type, where to start, and the player details (the decryption key and iv).
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.bean.PlayerInfoBean;

public class LelinkPlayerInfo {
    private String url;
    private int type;
    private int startPosition;
    private final PlayerInfoBean playInfoBean = new PlayerInfoBean();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public PlayerInfoBean getPlayInfoBean() {
        return playInfoBean;
    }
}
