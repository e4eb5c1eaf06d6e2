/*
 * Manages the media part of the feed composer: a grid of up to nine pictures or, exclusively, one
 * video with a cover and an eka checkbox. The picture list, the video path and the thumbnail path
 * are the shared state. Each change goes through addImages, setVideo or a direct rewrite of the
 * list, and then showMedia switches the grid and video views and reports the count. The hosting
 * activity must pass its results to handleActivityResult, because the capture dialog, the album
 * picker and the image viewer all return through it. publishFeed then uploads the current media
 * and hands the URLs to the upload listener.
 */
package com.oblerio.yixin.discover.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.discover.CreateFeedImageViewActivity;
import com.oblerio.yixin.discover.feed.recordvideo.CaptureSelectDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Media part of an ordinary feed: up to 9 pictures, or one video that may be applied as an eka
 * video. On publish the pictures, or the video then its cover, are uploaded and the URLs handed
 * to the upload listener.
 */
public class CreateFeedAddImageView extends MediaSelectLauncher {
    /**
     * Caps the grid; it also decides whether the add cell is shown and how many items the album
     * may still pick.
     */
    private static final int MAX_IMAGE_COUNT = 9;
    /**
     * Request code for the image viewer; handleActivityResult reads the viewer's remaining
     * pictures back under it.
     */
    private static final int REQUEST_CODE_VIEW_IMAGES = 888;

    private Activity activity;
    private View rootView;
    private GridView imageGrid;
    private View videoLayout;
    private SimpleDraweeView videoCoverView;
    private CheckBox applyEkaCheckBox;
    private LoadingDialog loadingDialog;
    private ImageAdapter adapter = new ImageAdapter();

    /**
     * Local paths of the chosen pictures in grid order; addImages keeps it free of duplicates and
     * at most nine long, while restoreDraft and the viewer result replace it wholesale.
     */
    private List<String> imagePaths = new ArrayList<>();
    /** Files this panel made itself (photos and videos shot here); deleted with the screen. */
    private List<String> capturedPaths = new ArrayList<>();
    /**
     * hasVideo reads this field, so null and an empty string both mean no video.
     */
    private String videoPath;
    /**
     * Cover file for the video; it stays null when no thumbnail could be made.
     */
    private String thumbnailPath;

    private OnImageCountListener imageCountListener;
    private OnEkaVideoListener ekaVideoListener;
    private OnUploadFinishListener uploadFinishListener;

    public CreateFeedAddImageView(Activity activity) {
        this.activity = activity;
        this.loadingDialog = LoadingDialog.create(activity);
        rootView = activity.findViewById(R.id.create_feed_add_image_root_view);
        imageGrid = (GridView) activity.findViewById(R.id.grid_view_create_feed_images);
        videoLayout = activity.findViewById(R.id.create_feed_video_layout);
        videoCoverView = (SimpleDraweeView) activity.findViewById(R.id.create_feed_video_cover);
        applyEkaCheckBox = (CheckBox) activity.findViewById(R.id.check_box_create_feed_apply_eka);
        imageGrid.setAdapter(adapter);

        activity.findViewById(R.id.create_feed_video_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the video also unchecks the eka box, as setVideo shows.
                setVideo(null, null);
            }
        });
        applyEkaCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Fires on every checkbox change, including the uncheck forced when the video is
                // removed.
                if (ekaVideoListener != null) {
                    ekaVideoListener.onEkaStateChanged(isChecked);
                }
            }
        });
        // Sets the first state: with no media, the grid shows only the add cell.
        showMedia();
    }

    public void setRootVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    public void setOnNotifyAddImageListener(OnImageCountListener listener) {
        this.imageCountListener = listener;
    }

    public void setOnNotifyApplyToEkaVideoListener(OnEkaVideoListener listener) {
        this.ekaVideoListener = listener;
    }

    public void setOnFinishUploadImagesListener(OnUploadFinishListener listener) {
        this.uploadFinishListener = listener;
    }

    /**
     * Picks pictures to turn into a video; the result returns under request code 113.
     */
    public void openMediaPicker() {
        startMediaSelect(activity);
    }

    public boolean hasVideo() {
        return !TextUtils.isEmpty(videoPath);
    }

    /**
     * True when a picture or a video is chosen; otherwise, with showToast, says so.
     */
    public boolean checkContent(boolean showToast) {
        boolean hasContent = hasVideo() || !imagePaths.isEmpty();
        if (!hasContent && showToast) {
            ToastUtils.showBottom(activity, "请添加图片或视频");
        }
        return hasContent;
    }

    public List<String> getMediaPaths() {
        // Only files shot through request code 405 are listed here, not album picks or draft
        // files.
        return capturedPaths;
    }

    public void restoreDraft(List<String> images, String videoPath, String thumbnailPath) {
        imagePaths.clear();
        // Files that no longer exist since the draft was saved are dropped without notice.
        if (images != null) {
            for (String path : images) {
                if (FileUtils.fileExists(path)) {
                    imagePaths.add(path);
                }
            }
        }
        // A video that still exists wins: setVideo clears the pictures just restored. Otherwise
        // showMedia refreshes for the pictures alone.
        if (!TextUtils.isEmpty(videoPath) && FileUtils.fileExists(videoPath)) {
            setVideo(videoPath, thumbnailPath);
        } else {
            showMedia();
        }
    }

    public FeedDraft buildDraft() {
        FeedDraft feedDraft = new FeedDraft();
        // Copied, so later edits in the panel do not change the saved draft.
        feedDraft.setImageFilePathList(new ArrayList<>(imagePaths));
        feedDraft.setVideoPath(videoPath);
        feedDraft.setVideoThumbnailpath(thumbnailPath);
        return feedDraft;
    }

    public void dismissProgress() {
        loadingDialog.dismiss();
    }

    /**
     * Uploads the pictures, or the video and its cover in that order, then hands the URLs on.
     */
    public void publishFeed() {
        loadingDialog.setMessage("动态发送中，请稍候");
        loadingDialog.show();
        // Captured at call time, so the callback chooses between pictures and video by the media
        // chosen when publishing started.
        final boolean isImages = !hasVideo();
        final List<String> uploadPaths = new ArrayList<>();
        if (isImages) {
            uploadPaths.addAll(imagePaths);
        } else {
            uploadPaths.add(videoPath);
            // The video is listed first and its cover second; that position is how the two URLs
            // are told apart.
            uploadPaths.add(thumbnailPath);
        }
        BusinessLogic.getAltUrlList(uploadPaths, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                List<String> urls = (List<String>) result;
                // A count mismatch is treated as failure, for example 3 pictures sent but 2 URLs
                // returned. On success the dialog is left open, and dismissProgress is there to
                // close it.
                if (urls == null || urls.size() != uploadPaths.size()) {
                    loadingDialog.dismiss();
                    ToastUtils.showBottomWithDuration(activity, "动态发布失败", Toast.LENGTH_LONG);
                } else if (uploadFinishListener != null) {
                    uploadFinishListener.onUploadFinished(isImages, urls, isImages ? null : videoPath);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(activity, TextUtils.isEmpty(errorMessage) ? "动态发布失败" : errorMessage);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Album picker result; returning true tells the caller the result was consumed here.
        if (requestCode == 110) {
            CaptureSelectDialog.getInstance(activity).dismiss();
            List<String> filePaths = data.getStringArrayListExtra("upload_file_list");
            if (filePaths == null || filePaths.isEmpty()) {
                return true;
            }
            // The first path's extension decides the whole batch: image paths go to the grid,
            // otherwise the first path is taken as the video and the rest are ignored.
            if (FileUtils.getFileType(FileUtils.getExtension(filePaths.get(0))) == FileUtils.FileType.IMAGE) {
                addImages(filePaths);
            } else {
                List<String> thumbnails = data.getStringArrayListExtra("upload_video_thumbnail_list");
                // Only the first thumbnail is used; passing null makes setVideo generate one.
                setVideo(filePaths.get(0), thumbnails == null || thumbnails.isEmpty() ? null : thumbnails.get(0));
            }
            return true;
        } else if (requestCode == 405 || requestCode == 409) {
            CaptureSelectDialog.getInstance(activity).dismiss();
            String filePath = data.getStringExtra("filePath");
            if (TextUtils.isEmpty(filePath)) {
                ToastUtils.showBottom(activity, "拍摄失败，请重新拍摄");
                return true;
            }
            if (requestCode == 405) {
                capturedPaths.add(filePath);
            }
            // An mp4 extension means video; anything else is added as a single picture, still
            // subject to the nine-picture cap.
            if (TextUtils.equals("mp4", FileUtils.getExtension(filePath))) {
                setVideo(filePath, data.getStringExtra("thumbnail"));
            } else {
                List<String> paths = new ArrayList<>();
                paths.add(filePath);
                addImages(paths);
            }
            return true;
        } else if (requestCode == 113) {
            // Passes the picked pictures on to be turned into a video; this branch ends in the
            // return false below.
            startImageToVideoFromIntent(activity, data);
        } else if (requestCode == REQUEST_CODE_VIEW_IMAGES) {
            // The viewer returns the pictures left after deleting.
            List<Uri> uris = (List<Uri>) data.getSerializableExtra("imageUris");
            // The viewer's list replaces the current one outright, so its order and deletions take
            // effect; paths come back from the file URIs built in openImageViewer.
            imagePaths.clear();
            if (uris != null) {
                for (Uri uri : uris) {
                    imagePaths.add(uri.getPath());
                }
            }
            showMedia();
        }
        // False is returned for 113, the viewer code and any unknown code.
        return false;
    }

    private void addImages(List<String> paths) {
        for (String path : paths) {
            // Paths past the ninth or already present are skipped without notice; for example, 7
            // chosen plus 4 picked keeps only the first 2 new ones.
            if (imagePaths.size() < MAX_IMAGE_COUNT && !imagePaths.contains(path)) {
                imagePaths.add(path);
            }
        }
        showMedia();
    }

    /**
     * A video replaces the pictures; without a thumbnail one is made from the video.
     */
    private void setVideo(String path, String thumbnail) {
        videoPath = path;
        thumbnailPath = thumbnail;
        if (hasVideo()) {
            // Pictures and a video exclude each other, so setting a video discards the picture
            // list.
            imagePaths.clear();
            if (TextUtils.isEmpty(thumbnailPath) || !new File(thumbnailPath).exists()) {
                // A cover is generated when none was given or its file is gone; if that fails,
                // thumbnailPath stays null and the cover view is not loaded.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                // The current time in milliseconds gives each generated cover its own file name.
                thumbnailPath = bitmap == null ? null : BitmapUtils.saveBitmapAsJpeg(bitmap, StoragePaths.tempDir,
                        System.currentTimeMillis() + ".jpg");
            }
        } else {
            // Removing the video also clears the eka choice, which fires the checkbox listener
            // with false.
            applyEkaCheckBox.setChecked(false);
        }
        showMedia();
    }

    private void showMedia() {
        videoLayout.setVisibility(hasVideo() ? View.VISIBLE : View.GONE);
        imageGrid.setVisibility(hasVideo() ? View.GONE : View.VISIBLE);
        if (hasVideo() && !TextUtils.isEmpty(thumbnailPath)) {
            FrescoImageLoader.loadFile(new File(thumbnailPath), videoCoverView);
        }
        adapter.notifyDataSetChanged();
        if (imageCountListener != null) {
            // A video counts as one item; otherwise the count is the number of pictures, which is
            // 0 when none are chosen.
            imageCountListener.onImageCountChanged(hasVideo() ? 1 : imagePaths.size());
        }
    }

    private void openAddMedia() {
        // Video recording is offered only while no pictures are chosen, and the album is limited
        // to the free slots; for example, 6 chosen leaves 3.
        CaptureSelectDialog.getInstance(activity)
                .setMediaSelectEnabled(true)
                .setCanCapturePic(true)
                .setCanRecordVideo(imagePaths.isEmpty())
                .setCanSelectGif(true)
                .setShowVideoCapture(false)
                .setMaxSelectCount(MAX_IMAGE_COUNT - imagePaths.size())
                .show();
    }

    private void openImageViewer(int position) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : imagePaths) {
            // Paths become file URIs for the viewer, and the result branch turns them back with
            // getPath.
            uris.add(Uri.fromFile(new File(path)));
        }
        Intent intent = new Intent(activity, CreateFeedImageViewActivity.class);
        intent.putExtra("imageUris", uris);
        intent.putExtra("currentIndex", position);
        activity.startActivityForResult(intent, REQUEST_CODE_VIEW_IMAGES);
    }

    /**
     * The chosen pictures, then an add cell while fewer than 9 are chosen.
     */
    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One add cell is appended while below the cap: 0 pictures give 1 cell, 8 give 9, and
            // 9 give 9 with no add cell.
            return imagePaths.size() < MAX_IMAGE_COUNT ? imagePaths.size() + 1 : imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            // The add cell has no item, so it returns null.
            return position < imagePaths.size() ? imagePaths.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it is already a drawee view.
            SimpleDraweeView cell = convertView instanceof SimpleDraweeView ? (SimpleDraweeView) convertView
                    : new SimpleDraweeView(activity);
            // Each cell is a quarter of the grid width; before the grid is measured, its width is
            // 0 and the size falls back to 200 pixels.
            int size = parent.getWidth() > 0 ? parent.getWidth() / 4 : 200;
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Both kinds of cell set their own click listener on every bind, because a recycled
            // cell may have served the other kind.
            if (position < imagePaths.size()) {
                FrescoImageLoader.loadFile(new File(imagePaths.get(position)), cell);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openImageViewer(position);
                    }
                });
            } else {
                cell.setImageResource(R.drawable.ic_create_feed_add_image);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAddMedia();
                    }
                });
            }
            return cell;
        }
    }

    public interface OnImageCountListener {
        void onImageCountChanged(int count);
    }

    public interface OnEkaVideoListener {
        void onEkaStateChanged(boolean isEkaVideo);
    }

    public interface OnUploadFinishListener {
        void onUploadFinished(boolean isImages, List<String> fileUrls, String videoPath);
    }
}
