/*
 * Serializable holder for a feed post being composed: its text, image file paths, a video with its
 * thumbnail and optional custom cover path, a map POI location and a tag. The getters and setters
 * store and return references as given, without checks, so any field may be null.
 */
package com.oblerio.yixin.discover.feed;

import com.amap.api.services.core.PoiItem;

import java.io.Serializable;
import java.util.List;

/**
 * 朋友圈草稿
 */
public class FeedDraft implements Serializable {
    // 动态文字内容
    private String content;

    // 动态图片路径列表
    private List<String> imageFilePathList;

    // 视频路径
    private String videoPath;

    // 视频截图路径
    private String videoThumbnailpath;

    // 定位
    private PoiItem location;

    // 标签
    private String tag;

    // 自定义视频封面
    private String videoCustomCoverPath;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getImageFilePathList() {
        return imageFilePathList;
    }

    /**
     * The list reference is kept as passed, so later changes the caller makes to it show through
     * the draft.
     */
    public void setImageFilePathList(List<String> imageFilePathList) {
        this.imageFilePathList = imageFilePathList;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * The thumbnail path is kept separately from the custom cover path held in
     * videoCustomCoverPath.
     */
    public String getVideoThumbnailpath() {
        return videoThumbnailpath;
    }

    public void setVideoThumbnailpath(String videoThumbnailpath) {
        this.videoThumbnailpath = videoThumbnailpath;
    }

    public PoiItem getLocation() {
        return location;
    }

    /**
     * Java serialization of the draft also writes this object, so it must be serializable for the
     * draft to be.
     */
    public void setLocation(PoiItem location) {
        this.location = location;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getVideoCustomCoverPath() {
        return videoCustomCoverPath;
    }

    public void setVideoCustomCoverPath(String videoCustomCoverPath) {
        this.videoCustomCoverPath = videoCustomCoverPath;
    }
}
