package com.tencent.live.entitys;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;

/**
 * A handout of a live as the backend lists it (id, course name, download URL), with the viewer and
 * live it is downloaded for and its download state (MaterialDatabase.DOWN_TYPE_*).
 */
public class LiveHandoutBean implements Serializable {
    private String id;
    private String courseName;
    private String lmDownloadUrl;
    private String userId;
    private String liveId;
    private int downloadState;

    /** Null when the text is not such a handout. */
    public static LiveHandoutBean getLiveHandoutBean(String json) {
        try {
            return new Gson().fromJson(json, LiveHandoutBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getLmDownloadUrl() {
        return lmDownloadUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }
}
