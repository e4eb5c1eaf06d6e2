package com.oblerio.yixin.core.multimedia.model;

/**
 * 相册(媒体文件夹)信息. A null bucketId marks the "all" album.
 */
public class AlbumInfo {
    public String bucketId;
    public String bucketName;
    /** 封面文件路径 */
    public String cover;
    public long photoCount;
    /** "0" 图片, "1" 视频 */
    public String type;
}
