package com.oblerio.yixin.core.ffmpeg.callback;

/**
 * Description: ffmpeg回调
 */
public interface FfmpegCallback {

    // 执行失败
    void onFailure();

    // 执行进度
    void onProgress(int progress);

    // 执行成功，参数为输出文件路径
    void onSuccess(String outputPath);
}
