package com.tencent.live.entitys;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The backend's answer to a viewer joining a live: the IM login, the play URL and the viewer's
 * role.
 */
public class TXLiveTokenBean {
    private Data data;

    /** Null when the text is not such an answer. */
    public static TXLiveTokenBean getTXLiveTokenBean(String json) {
        try {
            return new Gson().fromJson(json, TXLiveTokenBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int isTeacher;
        private String sdkAppId;
        private String userId;
        private String userSig;
        private int userType;
        private int restStatus;
        private String playUrl;

        public int getIsTeacher() {
            return isTeacher;
        }

        public String getSdkAppId() {
            return sdkAppId;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserSig() {
            return userSig;
        }

        /** 1: a viewer who may watch. */
        public int getUserType() {
            return userType;
        }

        /** 1: the live is resting (paused). */
        public int getRestStatus() {
            return restStatus;
        }

        public String getPlayUrl() {
            return playUrl;
        }
    }
}
