/*
 * Serializable holder for progress and result as ints, a title, a long creation time and a photo
 * URL. No ranges or result codes are defined here, so callers decide what the numbers mean.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class CancerScreeningResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private int progress;

    private int result;

    private String title;

    private long createTime;

    private String photoUrl;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
