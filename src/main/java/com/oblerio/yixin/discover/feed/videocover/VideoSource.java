package com.oblerio.yixin.discover.feed.videocover;

/**
 * packageName: com.oblerio.yixin.discover.feed.videocover
 * <p>
 * description: 视频源
 */
public class VideoSource {

    public String path;//视频源
    /**
     * In milliseconds; sets the frame count and spacing in extractFrames.
     */
    public long durationMs;//时长

}
