/*
 * Declares the two callbacks of the video frame loader: one gets numbered cover frames and an end
 * signal, the other gets single frames.
 */
package com.oblerio.yixin.discover.feed.videocover;

import android.graphics.Bitmap;

/**
 * packageName: com.oblerio.yixin.discover.feed.videocover
 * <p>
 * description: 视频封面与帧获取器回调
 */
public interface VideoCoverCallbacks {

    interface CoverListener {
        void onCoverFrame(int seq, long timeMs, Bitmap frame);
        void onFinished();
    }

    interface FrameListener {
        void onFrame(Bitmap frame);
    }
}
