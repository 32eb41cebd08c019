/*
 * Holds one handout row as plain get/set pairs with no checks or conversions, so every value, null
 * included, is stored and returned as given. The class reads and writes nothing itself; whatever
 * fills a row and saves it does so through these accessors. Until a setter is called, the int
 * fields read 0 and the String fields read null.
 */
package com.tencent.live.entitys;

/**
 * A row of MaterialDatabase's handout table: one user's download of one lecture's handout.
 */
public class LiveHandoutDbDataEntiy {
    /**
     * Row key; 0 until setId is called, and nothing here keeps it unique.
     */
    private int id;
    private String userId;
    private String liveId;
    private String title;
    private String lectureId;
    /**
     * downType and downloadState are separate fields, and neither setter affects the other.
     */
    private int downType;
    private int readPlan;
    private String createTime;
    private int downloadState;
    /**
     * Only a String; no check that a file is there.
     */
    private String loadPath;
    /** The URL it is downloaded from; not stored. */
    private String serverPath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLectureId() {
        return lectureId;
    }

    public void setLectureId(String lectureId) {
        this.lectureId = lectureId;
    }

    public int getDownType() {
        return downType;
    }

    public void setDownType(int downType) {
        this.downType = downType;
    }

    public int getReadPlan() {
        return readPlan;
    }

    public void setReadPlan(int readPlan) {
        this.readPlan = readPlan;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getLoadPath() {
        return loadPath;
    }

    public void setLoadPath(String loadPath) {
        this.loadPath = loadPath;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }
}
