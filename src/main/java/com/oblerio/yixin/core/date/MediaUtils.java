/*
 * Reads images and videos from the device MediaStore into MediaInfo items, and groups them into
 * AlbumInfo folders. The folder listings feed back into the per-folder queries. Each AlbumInfo
 * carries a bucketId, and passing that id to getImagesByBucket or getVideosByBucket returns that
 * folder's files. Passing the null id of the leading "all" entry returns every file instead. Video
 * folders are built in two passes: first a grouped query for the counts, then one
 * getVideosByBucket call per folder to drop empty folders and pick a cover thumbnail. Every query
 * catches exceptions and closes its cursor, so a failure yields an empty list or null rather than
 * throwing.
 */
package com.oblerio.yixin.core.date;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.Thumbnails;
import android.provider.MediaStore.Video.VideoColumns;
import android.text.TextUtils;

import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.core.multimedia.model.AlbumInfo;
import com.oblerio.yixin.core.multimedia.model.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaUtils {


    /**
     * 获取指定文件夹下的图片
     *
     * @param bucketId 文件夹ID，为空时获取全部图片
     */
    public static List<MediaInfo> getImagesByBucket(Context ctx, String bucketId) {
        // Only the path, the byte size and the modification time are read. Images carry no id, so
        // the path also serves as their thumbnail further down.
        String[] mProjection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED};
        String selection = null;
        String selectionArgs[] = null;
        // A null or empty bucketId leaves the selection null, so the query covers every external
        // image. This is how the "all" entry from addAllBucket, whose bucketId is null, lists
        // everything.
        if (!TextUtils.isEmpty(bucketId)) {
            selection = MediaStore.Images.Media.BUCKET_ID + " = ? ";
            selectionArgs = new String[]{bucketId};
        }
        // Results come newest first, so a caller that takes the first element gets the most
        // recently modified image.
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc ";

        Cursor cur = null;
        List<MediaInfo> infoList = new ArrayList<>();
        try {
            cur = MediaStore.Images.Media.query(ctx.getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mProjection,
                    selection, selectionArgs, sortOrder);
            if (cur != null) {
                while (cur.moveToNext()) {
                    String filePath = cur.getString(cur
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    long imageSize = cur.getLong(cur
                            .getColumnIndex(MediaStore.Images.Media.SIZE));
                    long dateModified = cur.getLong(cur
                            .getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));

                    // Rows without a file path are skipped, so the list can be shorter than the
                    // cursor's row count.
                    if (!TextUtils.isEmpty(filePath)) {
                        MediaInfo mediaInfo = new MediaInfo();
                        mediaInfo.path = filePath;
                        // Images use the file itself as the thumbnail. Type "0" marks an image,
                        // and "1" marks a video in getVideosByBucket.
                        mediaInfo.thumbnailPath = filePath;
                        mediaInfo.size = imageSize;
                        mediaInfo.type = "0";
                        mediaInfo.dateModified = dateModified;
                        infoList.add(mediaInfo);
                    }
                }
            }

        } catch (Exception ex) {
            // Errors are only printed, and whatever was collected before the failure is still
            // returned.
            ex.printStackTrace();
        } finally {
            try {
                if (cur != null) {
                    cur.close();
                }
            } catch (Exception ex) {
                //ignore
            }
        }

        return infoList;
    }

    /**
     * 获取所有的相片文件夹
     */
    public static List<AlbumInfo> getImageBuckets(Context ctx) {
        Cursor cursor = null;
        // These are aggregate columns per folder. The highest _ID becomes the cover lookup key and
        // count(1) the number of images. The newest DATE_MODIFIED is aliased so the ORDER BY
        // placed in the selection can refer to it.
        String[] bucketProjection = new String[]{
                ImageColumns.BUCKET_ID,
                ImageColumns.BUCKET_DISPLAY_NAME,
                "max(" + ImageColumns._ID + ") as cover_media_id",
                "count(1) as photo_count",
                "max(" + ImageColumns.DATE_MODIFIED + ") as photo_last_modified"
        };

        List<AlbumInfo> bucketList = new ArrayList<>();
        try {
            // The provider wraps the selection in parentheses inside its WHERE clause. So the
            // selection closes that parenthesis itself, appends GROUP BY on bucket id and name
            // plus an ORDER BY, and ends with " -- ". That marker turns the provider's own closing
            // parenthesis, and anything after it, into an SQL comment. For the same reason
            // sortOrder is passed as null. Any exception here is swallowed and leaves the list
            // empty.
            cursor = MediaStore.Images.Media.query(
                    ctx.getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    bucketProjection,
                    ImageColumns.DATA + " is not null"
                            + ") GROUP BY "
                            + ImageColumns.BUCKET_ID + ","
                            + ImageColumns.BUCKET_DISPLAY_NAME

                            + " ORDER BY " + "photo_last_modified DESC"
                            + " -- "
                    , null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AlbumInfo bucket = new AlbumInfo();
                    bucket.bucketId = cursor.getString(cursor
                            .getColumnIndex(ImageColumns.BUCKET_ID));
                    bucket.bucketName = cursor
                            .getString(cursor
                                    .getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME));

                    // The highest image id in each folder is turned into a file path with one
                    // extra query per folder, through getImagePathById.
                    String imageId = cursor.getString(cursor
                            .getColumnIndex("cover_media_id"));
                    String imagePath = getImagePathById(ctx, imageId);
                    bucket.cover = imagePath;
                    bucket.photoCount = cursor.getLong(cursor
                            .getColumnIndex("photo_count"));
                    bucket.type = "0";

                    bucketList.add(bucket);
                }
            }

        } catch (Exception ex) {
        } finally {

            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ex) {
            }
        }

        // Runs after the cursor is closed. It adds an entry with an empty name and the sum of all
        // counts, and adds nothing when no folder was found.
        addAllBucket(ctx, "", bucketList);

        return bucketList;
    }

    /**
     * Returns the DATA path of the image with the given _ID, reading only the first row. It
     * returns null when no row matches or the query fails.
     */
    public static String getImagePathById(Context ctx, String imageId) {
        String imagePath = null;
        Cursor cursor = null;
        try {
            cursor = MediaStore.Images.Media.query(
                    ctx.getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{ImageColumns.DATA},
                    ImageColumns._ID + " = ?",
                    new String[]{imageId},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                imagePath = cursor.getString(cursor
                        .getColumnIndex(ImageColumns.DATA));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ex) {
                //ignore
            }
        }

        return imagePath;
    }

    /**
     * 获取指定文件夹中的所有视频
     *
     * @param ctx
     * @param bucketId 指定文件夹ID
     * @param size 最多返回的数量，-1 表示不限
     * @return 视频列表
     */
    public static List<MediaInfo> getVideosByBucket(Context ctx, String bucketId, int size) {
        List<MediaInfo> infoList = new ArrayList<>();

        // _ID is read here, unlike for images, because thumbnails are looked up by video id.
        String[] mProjection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT
        };
        String selection = null;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(bucketId)) {
            selection = MediaStore.Video.Media.BUCKET_ID + " = ? ";
            selectionArgs = new String[]{bucketId};
        }
        String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " desc ";

        Cursor cur = null;
        try {
            cur = ctx.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    mProjection, selection, selectionArgs,
                    sortOrder);
            if (cur != null) {
                while (cur.moveToNext()) {
                    String videoId = cur.getString(cur
                            .getColumnIndex(MediaStore.Video.Media._ID));
                    String filePath = cur.getString(cur
                            .getColumnIndex(MediaStore.Video.Media.DATA));
                    long fileSize = cur.getLong(cur
                            .getColumnIndex(MediaStore.Video.Media.SIZE));
                    long duration = cur.getLong(cur
                            .getColumnIndex(MediaStore.Video.Media.DURATION));
                    long dateModified = cur.getLong(cur
                            .getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                    int width = cur.getInt(cur
                            .getColumnIndex(MediaStore.Video.Media.WIDTH));
                    int height = cur.getInt(cur
                            .getColumnIndex(MediaStore.Video.Media.HEIGHT));

                    // Videos whose path contains StoragePaths.chatVideoDir or feedVideoDir are
                    // left out. They count neither toward the result nor toward the size limit.
                    if (!TextUtils.isEmpty(filePath) && !(filePath.contains(StoragePaths.chatVideoDir)) &&
                            !(filePath.contains(StoragePaths.feedVideoDir))) {
                        MediaInfo mediaInfo = new MediaInfo();
                        mediaInfo.id = videoId;
                        mediaInfo.path = filePath;
                        // Each kept video costs one more thumbnail query. The thumbnail path is
                        // null when the system has no existing thumbnail file for that video.
                        mediaInfo.thumbnailPath = getVideoThumbnailPath(ctx, videoId);
                        mediaInfo.size = fileSize;
                        mediaInfo.duration = duration;
                        mediaInfo.type = "1";
                        mediaInfo.dateModified = dateModified;
                        mediaInfo.width = width;
                        mediaInfo.height = height;

                        // A size of -1 keeps every video. Otherwise items are added until the list
                        // holds size entries, and the loop stops at the next qualifying row. With
                        // size 1 only the newest qualifying video is returned. A size of 0, or any
                        // negative value other than -1, returns an empty list.
                        if (size == -1) {
                            infoList.add(mediaInfo);
                        } else {
                            if (infoList.size() < size) {
                                infoList.add(mediaInfo);
                            } else {
                                break;
                            }
                        }

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (cur != null) {
                    cur.close();
                }
            } catch (Exception ex) {
            }
        }

        return infoList;
    }

    /**
     * Lists video folders the same way getImageBuckets lists image folders, using the same GROUP
     * BY and ORDER BY placed in the selection, and then filters the result.
     */
    public static List<AlbumInfo> getVideoBuckets(Context ctx) {
        Cursor cursor = null;
        String[] bucketProjection = new String[]{
                VideoColumns.BUCKET_ID,
                VideoColumns.BUCKET_DISPLAY_NAME,
                "max(" + VideoColumns._ID + ") as cover_media_id",
                "count(1) as photo_count",
                "max(" + VideoColumns.DATE_MODIFIED + ") as photo_last_modified"
        };

        List<AlbumInfo> bucketList = new ArrayList<>();
        try {
            cursor = ctx.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    bucketProjection,
                    VideoColumns.DATA + " is not null"
                            + ") GROUP BY "
                            + VideoColumns.BUCKET_ID + ","
                            + VideoColumns.BUCKET_DISPLAY_NAME

                            + " ORDER BY " + "photo_last_modified DESC"
                            + " -- "
                    , null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AlbumInfo bucket = new AlbumInfo();
                    bucket.bucketId = cursor.getString(cursor
                            .getColumnIndex(VideoColumns.BUCKET_ID));
                    bucket.bucketName = cursor
                            .getString(cursor
                                    .getColumnIndex(VideoColumns.BUCKET_DISPLAY_NAME));

                    String imageId = cursor.getString(cursor
                            .getColumnIndex("cover_media_id"));
                    // For now cover holds the highest video id, not a path. The loop after the
                    // query replaces it with a thumbnail path or removes the folder.
                    bucket.cover = imageId;
                    bucket.photoCount = cursor.getLong(cursor
                            .getColumnIndex("photo_count"));
                    bucket.type = "1";

                    bucketList.add(bucket);
                }
            }
        } catch (Exception ex) {
        } finally {

            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ex) {
            }
        }

        // 去掉没有视频的文件夹，并用最新视频的缩略图作为封面
        Iterator it = bucketList.iterator();
        // Each folder costs one getVideosByBucket query limited to 1 result, and that thumbnail
        // path may be null. photo_count still includes videos in the excluded directories, so a
        // remaining folder's count can exceed what getVideosByBucket returns for it.
        while (it.hasNext()) {
            AlbumInfo item = (AlbumInfo) it.next();
            List<MediaInfo> list = getVideosByBucket(ctx, item.bucketId, 1);
            if (list.isEmpty()) {
                it.remove();
            } else {
                item.cover = list.get(0).thumbnailPath;
            }
        }

        // Runs after the filtering. So the "all" entry sums only the surviving folders and takes
        // the cover of the first one that remains.
        addAllBucket(ctx, "", bucketList);

        return bucketList;
    }

    /**
     * Returns the system thumbnail path for a video id, but only if that file still exists on
     * disk. Otherwise, or on any error, it returns null.
     */
    public static String getVideoThumbnailPath(Context ctx, String videoId) {
        String thumbnailPath = null;
        Cursor cursor = null;
        try {
            String selection = Thumbnails.VIDEO_ID + "= ?";
            cursor = ctx.getContentResolver().query(Video.Thumbnails.EXTERNAL_CONTENT_URI,

                    new String[]{Thumbnails.DATA}, selection,
                    new String[]{videoId}, null);

            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndex(Thumbnails.DATA));
                if (!TextUtils.isEmpty(path)) {
                    if (new File(path).exists()) {
                        thumbnailPath = path;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ex) {
                //ignore
            }
        }

        return thumbnailPath;
    }

    /**
     * Asks the system for a MINI_KIND thumbnail by numeric id. A non-numeric videoId makes
     * Long.valueOf throw, which is caught here, so the result is null.
     */
    public static Bitmap getVideoThumbnail(Context ctx, String videoId, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        try {
            bitmap = Video.Thumbnails.getThumbnail(ctx.getContentResolver(), Long.valueOf(videoId),
                    Video.Thumbnails.MINI_KIND, options);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 在列表开头插入一个汇总所有文件夹的"全部"项
     */
    private static void addAllBucket(Context ctx, String allBucketName, List<AlbumInfo> bucketList) {
        // A null or empty list gets no "all" entry. Example: folders counting 3 and 5 give an
        // entry at index 0 with photoCount 8. It takes the cover of the folder that was first,
        // which for images is the one with the newest modification.
        if (bucketList != null && bucketList.size() > 0) {
            AlbumInfo bucket = new AlbumInfo();
            // A null bucketId makes getImagesByBucket and getVideosByBucket skip the bucket
            // filter.
            bucket.bucketId = null;
            bucket.bucketName = allBucketName;
            for (AlbumInfo item : bucketList) {
                bucket.photoCount += item.photoCount;
            }
            String cover = bucketList.get(0).cover;
            bucket.cover = cover;

            bucketList.add(0, bucket);
        }
    }
}
