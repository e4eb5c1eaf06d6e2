/*
 * Public fields with no methods that describe one image or video file; thumbnail can hold a
 * decoded bitmap alongside thumbnailPath.
 */
package com.oblerio.yixin.core.multimedia.model;

import android.graphics.Bitmap;

/**
 * 媒体文件(图片或视频)信息
 */
public class MediaInfo {
    public String id;
    public String path;
    public String thumbnailPath;
    public Bitmap thumbnail;
    public long size;
    /** 视频时长, 毫秒 */
    public long duration;
    /** "0" 图片, "1" 视频 */
    public String type;
    public long dateModified;
    public int width;
    public int height;
}
