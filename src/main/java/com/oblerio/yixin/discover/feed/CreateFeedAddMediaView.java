/*
 * Manages the video part of a feed-creation screen. It wires clicks on views already in the host
 * activity to pickers and dialogs, and takes picked or recorded media back through
 * handleActivityResult. It keeps the video path, its thumbnail, an optional custom cover and the
 * video's size data in fields, and the host must forward its activity results there for any of
 * this to change. publish builds the upload list as [video, cover], compressing large videos
 * first, uploads it through BusinessLogic and reports URLs through FinishUploadImagesListener. On
 * failure it wipes the saved draft and closes the activity, while buildDraft and restoreDraft
 * carry the three paths across sessions.
 */
package com.oblerio.yixin.discover.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.SelectMultiMediaActivity;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.crop.CropHelper;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.ffmpeg.callback.FfmpegCallback;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.discover.feed.recordvideo.CaptureSelectDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateFeedAddMediaView extends MediaSelectLauncher {
    /**
     * Request code checked in handleActivityResult; a result under it with no image URIs drops the
     * custom cover.
     */
    private static final int REQUEST_CODE_CUSTOM_COVER = 888;

    private View rootView;
    private SimpleDraweeView addVideoView;
    private View videoSourceView;
    private SimpleDraweeView coverView;
    private TextView changeCoverView;

    /**
     * Null whenever no video is chosen; hasVideo, the operation menu and the change-cover picker
     * all read it.
     */
    private String videoPath = null;
    /**
     * Thumbnail shown in coverView; publish replaces it with a cropped JPEG copy when no custom
     * cover is set.
     */
    private String thumbnailPath = null;
    /**
     * Set only by a successful crop in handleCropResult; when non-empty, publish uploads it
     * instead of the thumbnail.
     */
    private String customCoverPath = null;
    /**
     * Expected as "width,height"; publish splits it on the comma and considers compression only
     * when there are exactly two parts.
     */
    private String videoSizeText = null;
    /**
     * Decimal string that publish compares against 5 * 1024 * 1024, so it is read as a byte count.
     */
    private String videoFileSize = null;

    /**
     * Filled only by the still-capture branch of handleActivityResult and handed out as the live
     * list by getSelectedImagePaths.
     */
    private List<String> selectedImagePaths = new ArrayList<>();
    /**
     * Upload order for getAltUrlList: publish adds the cover first, then addPendingUpload inserts
     * the video at index 0.
     */
    private List<String> pendingUploadPaths = new ArrayList<>();
    /**
     * Reused across uploads; it is cleared at the start of each result and passed to the finish
     * listener as the same object.
     */
    private List<String> uploadedPaths = new ArrayList<>();

    private Activity activity;
    private LoadingDialog loadingDialog;

    private FinishUploadImagesListener finishUploadListener;
    private NotifyAddImageListener notifyAddImageListener;
    /**
     * Positions 0, 1 and 2 are matched by the choice handler in initViews, so reordering this
     * array changes what each entry does.
     */
    private String[] operationItems = new String[]{"查看视频", "删除视频", "更换视频"};

    /**
     * The activity's layout must already be set, since initViews looks up its views by id straight
     * away.
     */
    public CreateFeedAddMediaView(Activity activity) {
        this.activity = activity;
        this.loadingDialog = LoadingDialog.create(activity);
        initViews();
    }

    private View findView(int id) {
        return activity.findViewById(id);
    }

    private void initViews() {
        rootView = findView(R.id.create_feed_eka_video_root_view);
        addVideoView = (SimpleDraweeView) findView(R.id.view_activity_create_eka_video_add_video);
        videoSourceView = findView(R.id.view_activity_create_eka_video_video_src);
        coverView = (SimpleDraweeView) findView(R.id.view_activity_create_eka_video_cover);
        changeCoverView = (TextView) findView(R.id.view_activity_create_eka_video_change_cover);

        addVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picker limited to recording video; picture capture and GIF selection are turned
                // off.
                CaptureSelectDialog.getInstance(activity)
                        .setMediaSelectEnabled(true)
                        .setCanCapturePic(false)
                        .setCanRecordVideo(true)
                        .setCanSelectGif(false)
                        .setShowVideoCapture(false)
                        .show();
            }
        });

        videoSourceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no video chosen, a toast is shown instead of the operation menu.
                if (TextUtils.isEmpty(videoPath)) {
                    ToastUtils.showBottom(activity, "没有找到视频文件");
                } else {
                    showOperationDialog(new SingleChoiceAdapter.OnChoiceSelectedListener() {
                        @Override
                        public void onChoiceSelected(int whichChosen) {
                            // Positions follow operationItems: play, reset, or pick a replacement
                            // whose result comes back under request code 111.
                            if (whichChosen == 0) {
                                ChatMessageUtils.playVideo(activity, videoPath);
                            } else if (whichChosen == 1) {
                                resetVideo();
                            } else if (whichChosen == 2) {
                                openMediaPicker();
                            }
                        }
                    });
                }
            }
        });
        videoSourceView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CustomAlertDialog.showStringConfirmDialog(activity, "提示", "是否删除视频？",
                        "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 清除数据
                                resetVideo();
                            }
                        }, "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomAlertDialog.dismissAll();
                            }
                        });
                // Returning true consumes the long press, so the plain click menu does not open as
                // well.
                return true;
            }
        });
        // The cover picker allows picture capture and video capture display, is given the current
        // video path and accepts one item.
        changeCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择图片，最多选择一个
                CaptureSelectDialog.getInstance(activity)
                        .setMediaSelectEnabled(true)
                        .setCanCapturePic(true)
                        .setCanRecordVideo(false)
                        .setCanSelectGif(false)
                        .setShowVideoCapture(true)
                        .setVideoPath(videoPath)
                        .setMaxSelectCount(1).show();
            }
        });
    }

    /**
     * Returns the view to its empty state: the video and custom cover are cleared, the add button
     * shows again and the listener is told the count is 0.
     */
    private void resetVideo() {
        videoPath = null;
        videoSourceView.setVisibility(View.GONE);
        addVideoView.setVisibility(View.VISIBLE);
        // 清除自定义封面
        clearCustomCover();
        // 重新设置默认的选择框
        notifyAddImage(0);
    }

    /**
     * 将bitmap放大并裁剪为封面预览的大小，失败时返回原图
     */
    private Bitmap cropToCover(Bitmap source) {
        // Only a source smaller than the preview in either dimension is changed; a larger or null
        // source is returned as is.
        if (source != null) {
            int width = source.getWidth();
            int height = source.getHeight();
            // The preview size is coverView's content box, so it only has meaning once the view
            // has been laid out.
            int widthReview = coverView.getWidth() - coverView.getPaddingLeft() - coverView.getPaddingRight();
            int heightReview = coverView.getHeight() - coverView.getPaddingTop() - coverView.getPaddingBottom();

            // 小于预览大小则放大后裁剪
            if (width < widthReview || height < heightReview) {
                float scaleForW = (float) widthReview / (float) width;
                float scaleForH = (float) heightReview / (float) height;
                // Taking the larger factor makes the scaled bitmap fill the whole preview.
                // Example: a 320x240 source and a 600x400 preview give factors 1.875 and 1.667, so
                // a scale of 1.875 yields 600x450.
                float scale = scaleForW > scaleForH ? scaleForW : scaleForH;
                Bitmap scaled = BitmapUtils.scaleBitmapByRatio(source, scale, false);
                width = scaled.getWidth();
                height = scaled.getHeight();

                int wStart = 0, hStart = 0;
                // 源大于预览
                if (width > widthReview) {
                    // Centres the crop window; in the example hStart is (450 - 400) / 2 = 25 and
                    // wStart stays 0, which keeps rows 25 to 424.
                    wStart = (width - widthReview) / 2;
                }
                if (height > heightReview) {
                    hStart = (height - heightReview) / 2;
                }
                // If cropping throws, the original unscaled source is returned.
                try {
                    source = Bitmap.createBitmap(scaled, wStart, hStart, widthReview, heightReview, null, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return source;
    }

    /**
     * The video path goes in front of the cover, so the upload list is [video, cover] as
     * submitFeed reads it. The path is also handed through to the finish listener.
     */
    private void addPendingUpload(String path) {
        pendingUploadPaths.add(0, path);
        uploadPendingImages(path);
    }

    /**
     * Shows the loading dialog and assembles the upload list. The upload itself starts from
     * addPendingUpload, either at once or from the compression callback. On success the dialog
     * stays up until hideLoading is called.
     */
    public void publish() {
        loadingDialog.setMessage("动态发送中，请稍候");
        loadingDialog.show();
        loadingDialog.setCancelable(true);

        // Cleared first so that a repeated publish starts from an empty list.
        pendingUploadPaths.clear();
        if (!TextUtils.isEmpty(customCoverPath)) {
            // 自定义封面
            pendingUploadPaths.add(customCoverPath);
        } else {
            // 默认封面
            Bitmap source = BitmapUtils.decodeFileSafely(thumbnailPath, new BitmapFactory.Options());
            // The default thumbnail is cropped to the preview shape and saved again under a new
            // timestamped name, and thumbnailPath now points at that copy, which buildDraft will
            // record.
            source = cropToCover(source);
            thumbnailPath = BitmapUtils.saveBitmapAsJpeg(source, StoragePaths.tempDir, System.currentTimeMillis() + ".jpg");
            pendingUploadPaths.add(thumbnailPath);
        }

        // 压缩视频:  视频文件大小 >= 5M, 并且视频最短边 >= 720, 处理
        if (!TextUtils.isEmpty(videoSizeText) && videoSizeText.split(",").length == 2) {
            String[] wh = videoSizeText.split(",");
            int width = Integer.parseInt(wh[0]);
            int height = Integer.parseInt(wh[1]);
            int min = width > height ? height : width;
            if ((Long.parseLong(videoFileSize) < 5 * 1024 * 1024) || min < 720) {
                // 不处理
                addPendingUpload(videoPath);
            } else {
                FileUtils.createDir(StoragePaths.feedVideoDir);
                // The timestamped name keeps each compressed output distinct within feedVideoDir.
                final String outputVideoPath = StoragePaths.feedVideoDir + "cmpr_" + System.currentTimeMillis() + ".mp4";
                FeedActionHelper.compressVideo(videoPath, outputVideoPath, new FfmpegCallback() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(String compressedPath) {
                        Logger.logDebug("CreateFeedAddImageView", "compress video file success, " + videoPath);
                        // The compressed file takes the video's place at the front of the upload
                        // list.
                        addPendingUpload(compressedPath);
                    }

                    @Override
                    public void onFailure() {
                        Logger.logDebug("CreateFeedAddImageView", "compress video file failed, " + videoPath);
                        // If compression fails, the original video is uploaded instead of aborting
                        // the publish.
                        addPendingUpload(videoPath);
                    }
                });
            }
        } else {
            addPendingUpload(videoPath);
        }
    }

    /**
     * Sends every pending path through getAltUrlList and expects exactly one result per path; path
     * itself is only passed on to the listener.
     */
    private void uploadPendingImages(final String path) {
        BusinessLogic.getAltUrlList(pendingUploadPaths, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleUploadResult((List<String>) result);
            }

            public void handleUploadResult(List<String> result) {
                uploadedPaths.clear();
                // A null result or a count mismatch counts as failure: as in onFail, the draft is
                // wiped and the activity finishes.
                if ((result == null) || (result.size() != pendingUploadPaths.size())) {
                    loadingDialog.dismiss();
                    ToastUtils.showBottomWithDuration(activity, "动态发布失败", Toast.LENGTH_LONG);
                    // 清空草稿数据
                    clearDraftAndExit();
                } else {
                    for (String url : result) {
                        uploadedPaths.add(url);
                    }
                    // The call passes false for isCancel and hands over uploadedPaths itself, so a
                    // later result clears that same list.
                    if (finishUploadListener != null) {
                        finishUploadListener.onFinishUpload(false, uploadedPaths, path);
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                loadingDialog.dismiss();
                // The server's message is shown when present, otherwise the generic failure text.
                ToastUtils.showBottom(activity, TextUtils.isEmpty(errorMessage) ? "动态发布失败" : errorMessage);
                // 清空草稿数据
                clearDraftAndExit();
            }
        });
    }

    public boolean hasVideo() {
        return !TextUtils.isEmpty(videoPath);
    }

    /**
     * Dispatches on request code. Only the 110 branch (with data) and the 405 branch return true;
     * every other path returns false. Picked or captured videos switch the view to the video state
     * and end in showThumbnail, while images are sent to cropping.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A 110 result with null data skips this branch and falls through to the later checks.
        if (requestCode == 110 && data != null) {
            // The picker dialog is dismissed even when the pick was cancelled.
            CaptureSelectDialog.getInstance(activity).dismiss();
            if (resultCode != Activity.RESULT_OK) {
                return true;
            }

            List<String> filePaths = data.getStringArrayListExtra("upload_file_list");
            if ((null == filePaths) || (filePaths.isEmpty())) {
                ToastUtils.showBottom(activity, "请重新选取");
                return true;
            }

            // 图片进入裁剪，视频显示缩略图
            if (FileUtils.getFileType(FileUtils.getExtension(filePaths.get(0))) == FileUtils.FileType.IMAGE) {
                AppHelper.cropImage(activity, filePaths.get(0), 0.57);
            } else {
                addVideoView.setVisibility(View.GONE);
                videoSourceView.setVisibility(View.VISIBLE);
                // 获取视频缩列图
                List<String> thumbnailPaths = data.getStringArrayListExtra("upload_video_thumbnail_list");
                List<String> videoSizes = data.getStringArrayListExtra("upload_video_width_height_list");
                List<String> videoFileSizes = data.getStringArrayListExtra("upload_video_size_list");
                if ((thumbnailPaths != null) && (!thumbnailPaths.isEmpty())) {
                    thumbnailPath = thumbnailPaths.get(0);
                }
                if ((videoSizes != null) && (!videoSizes.isEmpty())) {
                    videoSizeText = videoSizes.get(0);
                }
                if ((videoFileSizes != null) && (!videoFileSizes.isEmpty())) {
                    videoFileSize = videoFileSizes.get(0);
                }
                filePaths = data.getStringArrayListExtra("upload_file_list");
                if ((null != filePaths) && (!filePaths.isEmpty())) {
                    videoPath = filePaths.get(0);
                }

                // 显示图片
                showThumbnail();
            }
            return true;
        } else if (requestCode == Integer.valueOf(405).intValue()) {
            CaptureSelectDialog.getInstance(activity).dismiss();
            if (resultCode != Activity.RESULT_OK) {
                return true;
            }
            final String filePath = data.getStringExtra("filePath");
            if (TextUtils.isEmpty(filePath)) {
                ToastUtils.showBottom(activity, "拍摄失败，请重新拍摄");
                return true;
            }

            final String extension = FileUtils.getExtension(filePath);
            String fileName = FileUtils.getNameWithoutExtension(filePath);

            // 如果是视频，跳过裁剪步骤
            if (TextUtils.equals("mp4", extension)) {
                addVideoView.setVisibility(View.GONE);
                videoSourceView.setVisibility(View.VISIBLE);
                // 获取视频缩列图
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
                        MediaStore.Images.Thumbnails.MINI_KIND);
                fileName = fileName + ".jpg";

                thumbnailPath = BitmapUtils.saveBitmapAsJpeg(bitmap, StoragePaths.captureDir, fileName);
                videoPath = filePath;

                // 显示图片
                showThumbnail();
            } else {
                final List<String> pathsToCrop = new ArrayList<>();
                pathsToCrop.add(filePath);
                // 添加到已经选择
                selectedImagePaths.add(filePath);
                AppHelper.cropImage(activity, pathsToCrop.get(0), 0.57);
            }

            return true;
        } else if (requestCode == 111) {
            if (resultCode != Activity.RESULT_OK) {
                return true;
            }
            if (data != null) {
                addVideoView.setVisibility(View.GONE);
                videoSourceView.setVisibility(View.VISIBLE);
                // 获取视频缩列图
                List<String> thumbnailPaths = data.getStringArrayListExtra("upload_video_thumbnail_list");
                if ((thumbnailPaths != null) && (!thumbnailPaths.isEmpty())) {
                    thumbnailPath = thumbnailPaths.get(0);
                }
                List<String> filePaths = data.getStringArrayListExtra("upload_file_list");
                if ((null != filePaths) && (!filePaths.isEmpty())) {
                    videoPath = filePaths.get(0);
                }
                // 显示图片
                showThumbnail();
                // 清除自定义封面
                clearCustomCover();
            }
            return false;
        } else if (requestCode == REQUEST_CODE_CUSTOM_COVER && data != null) {
            ArrayList<Uri> imageUris = (ArrayList<Uri>) data.getSerializableExtra("imageUris");
            if ((imageUris == null) || (imageUris.isEmpty())) {
                // 清除自定义封面
                clearCustomCover();
            }
            return false;
        } else if (requestCode == CropHelper.REQUEST_CROP) {
            handleCropResult(resultCode, data);
            return false;
        } else if (requestCode == 407) {
            handleCropResult(resultCode, data);
            return false;
        } else if (requestCode == 113) {
            if (data != null) {
                startImageToVideoFromIntent(activity, data);
            }
            return false;
        } else if (requestCode == 409) {
            if (data == null) {
                return false;
            }
            addVideoView.setVisibility(View.GONE);
            videoSourceView.setVisibility(View.VISIBLE);
            videoPath = data.getStringExtra("filePath");
            final String mImagePath = data.getStringExtra("thumbnail");
            String fileName = FileUtils.getNameWithoutExtension(videoPath);
            FileUtils.createDir(StoragePaths.captureDir);
            Bitmap bitmap = TextUtils.isEmpty(mImagePath)
                    ? ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND)
                    : ThumbnailUtils.createImageThumbnail(mImagePath, MediaStore.Images.Thumbnails.MINI_KIND);
            thumbnailPath = BitmapUtils.saveBitmapAsJpeg(bitmap, StoragePaths.captureDir, fileName + "_" + System.currentTimeMillis() + ".jpg");

            // 显示图片
            showThumbnail();
        }
        return false;
    }

    /**
     * 处理裁剪时返回图片的信息
     */
    private void handleCropResult(int resultCode, Intent data) {
        // A cancelled crop leaves the current cover unchanged. On success the file goes through
        // sampleAndRotateFile, becomes the custom cover and is evicted from Fresco's memory cache,
        // so a reused path is not shown from the old cached image.
        if (resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropHelper.getCropResultUri(data);
            String selectedFile = BitmapUtils.getFilePathFromUri(activity, imageUri);
            BitmapUtils.sampleAndRotateFile(activity, selectedFile);
            customCoverPath = selectedFile;

            FrescoImageLoader.evictFromMemoryCache2(customCoverPath);
            coverView.setImageURI(Uri.fromFile(new File(customCoverPath)));
        }
    }

    private void showThumbnail() {
        // The thumbnail is loaded only if its file exists, but a count of 1 is reported either
        // way.
        if (!TextUtils.isEmpty(thumbnailPath) && new File(thumbnailPath).exists()) {
            FrescoImageLoader.loadFile(new File(thumbnailPath), coverView);
        }
        // 设置选择框
        notifyAddImage(1);
    }

    /**
     * Counts sent are 1 when a video is shown and 0 after a reset; nothing happens without a
     * listener.
     */
    private void notifyAddImage(int count) {
        if (notifyAddImageListener != null) {
            notifyAddImageListener.onNotifyAddImage(count);
        }
    }

    public void hideLoading() {
        loadingDialog.dismiss();
    }

    /**
     * Opens multi-select for up to 9 items in image-to-video mode; the result returns under 113.
     */
    public void openVideoSelector() {
        Intent intent = new Intent(activity, SelectMultiMediaForCreateFeedActivity.class);
        intent.putExtra("max_select_count", 9);
        intent.putExtra("select_multimedia_send_btn", "下一步");
        intent.putExtra("select_multimedia_is_image_to_video", true);
        activity.startActivityForResult(intent, 113);
    }

    public void setOnFinishUploadImagesListener(FinishUploadImagesListener finishUploadListener) {
        this.finishUploadListener = finishUploadListener;
    }

    public void setOnNotifyAddImageListener(NotifyAddImageListener notifyAddImageListener) {
        this.notifyAddImageListener = notifyAddImageListener;
    }

    /**
     * Returns the live list, not a copy, so callers see later additions.
     */
    public List<String> getSelectedImagePaths() {
        return selectedImagePaths;
    }

    public void restoreDraft(String videoPath, String thumbnailPath, String customCoverPath) {
        // Video state is restored only when both the video and thumbnail paths are non-empty; the
        // cover image is displayed whenever customCoverPath is non-empty.
        if (!TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(thumbnailPath)) {
            addVideoView.setVisibility(View.GONE);
            videoSourceView.setVisibility(View.VISIBLE);
            this.thumbnailPath = thumbnailPath;
            this.videoPath = videoPath;

            // 显示图片
            showThumbnail();
        }

        if (!TextUtils.isEmpty(customCoverPath)) {
            coverView.setImageURI(Uri.fromFile(new File(customCoverPath)));
        }
    }

    /**
     * Counterpart of restoreDraft, carrying the same three paths.
     */
    public FeedDraft buildDraft() {
        FeedDraft feedDraft = new FeedDraft();
        feedDraft.setVideoPath(videoPath);
        feedDraft.setVideoThumbnailpath(thumbnailPath);
        feedDraft.setVideoCustomCoverPath(customCoverPath);
        return feedDraft;
    }

    protected boolean hasVideoPath() {
        return !TextUtils.isEmpty(videoPath);
    }

    public void setRootVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    /**
     * Tapping an item closes every open dialog before forwarding its position; the cancel button's
     * listener does nothing itself.
     */
    private void showOperationDialog(SingleChoiceAdapter.OnChoiceSelectedListener listener) {
        SingleChoiceAdapter adapter = new SingleChoiceAdapter(activity);
        adapter.setItems(operationItems);
        CustomAlertDialog.showListDialog(activity, R.string.chose_operation, adapter,
                R.string.cancel, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        CustomAlertDialog.dismissAll();
                        if (listener != null) {
                            listener.onChoiceSelected(position);
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, true);
    }

    /**
     * Single-item picker whose result returns under 111.
     */
    private void openMediaPicker() {
        Intent intent = new Intent(activity, SelectMultiMediaActivity.class);
        intent.putExtra("extra_media_type_key", 2);
        intent.putExtra("max_select_count", 1);
        intent.putExtra("select_multimedia_send_btn", "确定");
        intent.putExtra("select_multimedia_check_wifi_is_ok", false);
        activity.startActivityForResult(intent, 111);
    }

    public void clearCustomCover() {
        customCoverPath = null;
    }

    /**
     * Overwrites the stored draft for the current account with an empty string and finishes the
     * host activity; both upload failure paths use it.
     */
    private void clearDraftAndExit() {
        NoEncryptCorePref.getInstance(activity).setEkaFeedDraft(SessionStore.getAccountId(activity), "");
        activity.finish();
    }

    public interface FinishUploadImagesListener {
        /**
         * Receives the cancel flag, the uploaded URL list and the path given to addPendingUpload.
         */
        public void onFinishUpload(boolean isCancel, List<String> urlParts, String originalFilePath);
    }

    public interface NotifyAddImageListener {
        public void onNotifyAddImage(int count);
    }
}
