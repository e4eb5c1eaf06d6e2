/*
 * Static player settings shared across the package; LiveVideoPlayerActivity writes sourceType and
 * playUrl before it hands each segment to the player.
 */
package com.oblerio.yixin.live.videoplayer;

public class PlayerConfig {

    // 播放方式 本地文件：localSource 点播：vidsts
    public static String sourceType = "vidsts";

    public static String accessKeyId = "";
    public static String accessKeySecret = "";
    public static String securityToken = "";
    public static String videoId = "";
    public static String playUrl = "http://player.alicdn.com/video/aliyunmedia.mp4";
}
