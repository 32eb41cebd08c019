/*
 * Gson fills this class and its nested Data straight from the backend's JSON, matching field names
 * to keys. Callers go through getTXLiveInfoBean and then getData, and either step can give null.
 */
package com.tencent.live.entitys;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The backend's description of a live.
 */
public class TXLiveInfoBean {
    private Data data;

    /** Null when the text is not such an answer. */
    public static TXLiveInfoBean getTXLiveInfoBean(String json) {
        try {
            // Gson's syntax errors are subclasses of JsonParseException, so malformed text lands
            // in the catch. Other runtime exceptions still propagate.
            return new Gson().fromJson(json, TXLiveInfoBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Null when the JSON has no data object.
     */
    public Data getData() {
        return data;
    }

    public static class Data {
        private String title;
        /**
         * A missing or null key leaves it at 0, which reads as not on.
         */
        private int status;
        private String teacherPic;
        private String teacherName;
        private String wapUnionJieShaoUrl;
        private String startDate;
        private String endDate;

        public String getTitle() {
            return title;
        }

        /** 1: the live is on. */
        public int getStatus() {
            return status;
        }

        public String getTeacherPic() {
            return teacherPic;
        }

        public String getTeacherName() {
            return teacherName;
        }

        /** The live's detail page. */
        public String getWapUnionJieShaoUrl() {
            return wapUnionJieShaoUrl;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }
    }
}
