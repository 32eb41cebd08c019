package com.tencent.live.entitys;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The union's live settings: whether handouts are on, and its logos.
 */
public class UnionLiveInfo {
    private boolean liveWordFlag;
    private String unionPcDoubleLogo;
    private String unionWapVideoLogo;

    /** Settings of nothing (no handouts, no logos) when the text is not such data. */
    public static UnionLiveInfo getUnionLiveInfo(String json) {
        try {
            UnionLiveInfo info = new Gson().fromJson(json, UnionLiveInfo.class);
            return info != null ? info : new UnionLiveInfo();
        } catch (JsonParseException e) {
            return new UnionLiveInfo();
        }
    }

    public boolean isLiveWordFlag() {
        return liveWordFlag;
    }

    public String getUnionPcDoubleLogo() {
        return unionPcDoubleLogo;
    }

    public String getUnionWapVideoLogo() {
        return unionWapVideoLogo;
    }
}
