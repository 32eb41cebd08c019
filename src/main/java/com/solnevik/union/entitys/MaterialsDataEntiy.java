package com.solnevik.union.entitys;

import java.io.Serializable;

/**
 * A downloaded file the reader opens (PDFViewActivity): where it lies, its title, the page read up
 * to, and the record it came from (sourceFromType 4: a live handout of MaterialDatabase, whose
 * lectureId is the datumId).
 */
public class MaterialsDataEntiy implements Serializable {
    private int id;
    private int datumId;
    private int downloadState;
    private String loadPath;
    private String title;
    private int readPlan;
    private String userId;
    private int sourceFromType;
    private int handoutDownType;

    public void setId(int id) {
        this.id = id;
    }

    public int getDatumId() {
        return datumId;
    }

    public void setDatumId(int datumId) {
        this.datumId = datumId;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getReadPlan() {
        return readPlan;
    }

    public void setReadPlan(int readPlan) {
        this.readPlan = readPlan;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getSourceFromType() {
        return sourceFromType;
    }

    public void setSourceFromType(int sourceFromType) {
        this.sourceFromType = sourceFromType;
    }

    public void setHandoutDownType(int handoutDownType) {
        this.handoutDownType = handoutDownType;
    }
}
