package com.solnevik.union.base.network;

/**
 * The backend's addresses. The base URL is the setting "backend.url" (a Java system property), read
 * when a request is made; ApiPaths are relative to it.
 */
public class ApiUrls {
    public static final String DEFAULT_BASE_URL = "http://localhost:8080/";

    public static String avatarUrl = getBaseUrl() + "files/avatar.png";

    public static String getBaseUrl() {
        String url = System.getProperty("backend.url", DEFAULT_BASE_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    public static class ApiPaths {
        //联盟信息
        public static final String UNION_INFO_URL = "api/union/liveInfo";
        //直播讲义列表
        public static final String WORD_LIST_URL = "api/live/wordList";
        //用户进入直播间的凭证
        public static final String SIGN_USER_URL = "api/live/signUser";
        //直播间信息
        public static final String LIVE_INFO_URL = "api/live/info";
    }
}
