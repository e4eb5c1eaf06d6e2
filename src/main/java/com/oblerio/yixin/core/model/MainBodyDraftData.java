/*
 * Holds one piece of draft content: a type string, text content, a description, local paths for an
 * image, a video and its thumbnail, and two URLs. No method ties the type to which fields are
 * filled, so all eight fields are independent and any may be null.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class MainBodyDraftData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;

    private String content;

    /**
     * Local paths are stored as plain strings. The files they name may have been moved or deleted
     * since, and nothing here checks that.
     */
    private String imageLocalPath;

    private String desc;

    private String videoLocalPath;

    private String videoThumbnailLocalPath;

    /**
     * url and coverUrl sit beside the local paths, so one entry can hold both local files and
     * remote addresses at once.
     */
    private String url;

    private String coverUrl;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageLocalPath() {
        return imageLocalPath;
    }

    public void setImageLocalPath(String imageLocalPath) {
        this.imageLocalPath = imageLocalPath;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getVideoLocalPath() {
        return videoLocalPath;
    }

    public void setVideoLocalPath(String videoLocalPath) {
        this.videoLocalPath = videoLocalPath;
    }

    public String getVideoThumbnailLocalPath() {
        return videoThumbnailLocalPath;
    }

    public void setVideoThumbnailLocalPath(String videoThumbnailLocalPath) {
        this.videoThumbnailLocalPath = videoThumbnailLocalPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
