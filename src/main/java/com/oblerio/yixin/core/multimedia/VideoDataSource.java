/*
 * Lists local videos straight from MediaUtils, without filtering, for buckets and albums. It
 * allows selection only for files smaller than 70 MiB, and shows a toast when a file is refused.
 */
package com.oblerio.yixin.core.multimedia;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.date.MediaUtils;
import com.oblerio.yixin.core.multimedia.model.AlbumInfo;
import com.oblerio.yixin.core.multimedia.model.MediaInfo;

import java.io.File;
import java.util.List;

public class VideoDataSource implements MediaDataSource {

    @Override
    public String toUri(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            return Uri.fromFile(new File(filePath)).toString();
        }
        return "";
    }

    @Override
    public List<MediaInfo> loadMedia(Context context, String bucketId) {
        return MediaUtils.getVideosByBucket(context, bucketId, -1);
    }

    @Override
    public List<AlbumInfo> loadAlbums(Context context) {
        return MediaUtils.getVideoBuckets(context);
    }

    @Override
    public boolean canSelect(Context context, MediaInfo info) {
        Logger.logDebug("VideoDataSourceImpl", info.duration + "ms");
        // The limit is 70 × 1024 × 1024 = 73,400,320 bytes, so a file of exactly that size is
        // refused. The same 70 appears in the toast text.
        if (info.size >= 70 * 1024 * 1024) {
            ToastUtils.showBottom(context, String.format("无法发送超过%dM的视频文件", 70));
            return false;
        }
        return true;
    }

    @Override
    public String getAllTitle(Context context) {
        return "所有视频";
    }

    @Override
    public String getEmptyText(Context context) {
        return "视频未找到";
    }

}
