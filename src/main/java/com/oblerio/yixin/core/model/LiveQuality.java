/*
 * Holds one selectable stream variant as an id, a display name and a video URL, all strings stored
 * as given without checks.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class LiveQuality implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    /**
     * Each variant carries its own full address rather than one derived from a shared value.
     */
    private String videoUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
