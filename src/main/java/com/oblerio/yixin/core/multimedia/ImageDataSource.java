/*
 * Loads local images for the album picker and drops entries that are not usable. For each bucket,
 * loadMedia removes entries whose file is missing, whose path contains "yuge/yixin", or that fail
 * a format check; the canSelectGif flag chooses FileUtils.isSupportedImage over
 * ChatMessageUtils.isImageFile. loadAlbums runs that same filter for every real bucket to count
 * its photos and removes buckets that end up empty. The bucket with a null id is treated as the
 * all-photos entry and gets the total count and a borrowed cover.
 */
package com.oblerio.yixin.core.multimedia;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.date.MediaUtils;
import com.oblerio.yixin.core.multimedia.model.AlbumInfo;
import com.oblerio.yixin.core.multimedia.model.MediaInfo;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * 图片数据获取
 *
 */
public class ImageDataSource implements MediaDataSource {
    /**
     * With the default constructor this stays false, so the ChatMessageUtils check is used.
     */
    private boolean canSelectGif = false;

    public ImageDataSource() {
    }

    public ImageDataSource(boolean canSelectGif) {
        this.canSelectGif = canSelectGif;
    }

    @Override
    public String toUri(String filePath) {
        // A null or empty path gives an empty string instead of a file URI.
        if (!TextUtils.isEmpty(filePath)) {
            return Uri.fromFile(new File(filePath)).toString();
        }
        return "";
    }

    @Override
    public List<MediaInfo> loadMedia(Context context, String bucketId) {
        List<MediaInfo> images = MediaUtils.getImagesByBucket(context, bucketId);
        // Entries are removed through the iterator so the list can shrink while it is being
        // walked.
        Iterator<MediaInfo> it = images.iterator();
        while (it.hasNext()) {
            MediaInfo info = it.next();
            if (canSelectGif) {
                if (!new File(info.path).exists() || !FileUtils.isSupportedImage(info.path) || info.path.contains("yuge/yixin")) {
                    it.remove();
                }
            } else {
                if (!new File(info.path).exists() || !ChatMessageUtils.isImageFile(info.path) || info.path.contains("yuge/yixin")) {
                    it.remove();
                }
            }
        }
        return images;
    }

    @Override
    public List<AlbumInfo> loadAlbums(Context context) {
        List<AlbumInfo> albums = MediaUtils.getImageBuckets(context);
        int sum = 0;
        Iterator<AlbumInfo> it = albums.iterator();
        while (it.hasNext()) {
            AlbumInfo info = it.next();
            if (info.bucketId != null) {
                // The count comes from the filtered list, so it matches exactly what loadMedia
                // will show for that album.
                info.photoCount = loadMedia(context, info.bucketId).size();
                sum += info.photoCount;
                if (info.photoCount == 0) {
                    it.remove();
                }
            }
        }
        //假目录显示所有图片的数量和封面
        for (AlbumInfo info : albums) {
            if (info.bucketId == null) {
                info.photoCount = sum;
                if (albums.size() > 1) {
                    // The cover is taken from whatever album sits at index 1 after removal; with
                    // only one album left the entry keeps its own cover.
                    info.cover = albums.get(1).cover;
                }
            }
        }
        return albums;
    }

    @Override
    public String getAllTitle(Context context) {
        return "所有照片";
    }

    @Override
    public boolean canSelect(Context context, MediaInfo info) {
        // Images are never refused at selection time; any filtering already happened in loadMedia.
        return true;
    }

    @Override
    public String getEmptyText(Context context) {
        return "图片未找到";
    }

}
