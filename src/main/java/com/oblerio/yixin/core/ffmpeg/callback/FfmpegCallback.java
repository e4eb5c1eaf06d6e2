package com.oblerio.yixin.core.ffmpeg.callback;

/**
 * Description: ffmpeg回调
 */
public interface FfmpegCallback {

    // 执行完成
    void onComplete();

    // 执行进度
    void onProgress(int progress);

    // 执行错误
    void onError(String message);
}
