/*
 * Lets the user pick several images, or one video, from the device's albums and returns the choice
 * to the caller as a result Intent. onCreate builds the views, reads the selection limit, creates
 * the image and video data sources and starts a worker thread that loads all media, sorted newest
 * first. Worker threads post lists to the main-thread handler: message 1 carries media and
 * rebuilds the grid adapter, and message 2 carries albums and opens the album popup. Selection
 * lives in selectedMap and selectedList, which toggleSelection and the select_path_changed
 * broadcast keep in step. Video frames decoded off the main thread are cached by path and recycled
 * in onDestroy.
 */
package com.oblerio.yixin.discover.feed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.LRUMapCache;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.task.Callback;
import com.oblerio.yixin.common.task.ObservableValue;
import com.oblerio.yixin.common.task.Task;
import com.oblerio.yixin.common.task.TaskHolder;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.date.MediaUtils;
import com.oblerio.yixin.core.multimedia.AlbumPopup;
import com.oblerio.yixin.core.multimedia.ImageDataSource;
import com.oblerio.yixin.core.multimedia.MediaDataSource;
import com.oblerio.yixin.core.multimedia.MultiMediaPreviewActivity;
import com.oblerio.yixin.core.multimedia.VideoDataSource;
import com.oblerio.yixin.core.multimedia.model.AlbumInfo;
import com.oblerio.yixin.core.multimedia.model.MediaInfo;
import com.oblerio.yixin.discover.feed.imagetovideo.ImageToVideoButtonView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SelectMultiMediaForCreateFeedActivity extends SlideAnimActivity implements OnClickListener {
    private GridView gridView;
    private MediaGridAdapter mediaAdapter;
    private TextView confirmButton;
    private TextView previewButton;
    private CheckBox originalCheckBox;

    private TextView titleText;

    private LoadingDialog loadingDialog;

    private AlbumPopup folderPopup;
    private MediaDataSource imageLoader;
    private MediaDataSource videoLoader;
    private String currentAlbumId;

    /**
     * Keys are the selected paths and values say whether each goes out as the original file.
     * Iterating its key set follows HashMap order, while selectedList keeps the pick order used
     * for the numbered badges, upload_file_list and the original-flag list.
     */
    private Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();
    private ArrayList<String> selectedList = new ArrayList<String>();

    // 图片文件列表
    private List<AlbumInfo> imageFolders = null;
    /**
     * Stays null until the first loadFolders call and is an empty list in image-to-video mode. The
     * first entry of each loaded list is removed and folded into the combined album entry.
     */
    private List<AlbumInfo> videoFolders = null;
    /**
     * Built once by the first loadFolders run; later runs post this same list without querying the
     * loaders again.
     */
    private List<AlbumInfo> allFolders = new ArrayList<AlbumInfo>();

    //避免快速瞬间点击两次，导致重复加载图片和视频的文件夹
    private AtomicBoolean isLoadingFolders = new AtomicBoolean(false);

    /**
     * Default limit, replaced by the max_select_count extra when the launch Intent supplies one.
     */
    private int maxSelectCount = 8;

    /**
     * Holds decoded video frames keyed by media path, up to 100 entries. onThumbnailLoaded fills
     * it, while bindVideo and prepareVideoResult read it.
     */
    LRUMapCache<String,Bitmap> thumbnailCache = new LRUMapCache<>(100);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_multimedia);

        // initViews must run first because it finds confirmButton and originalCheckBox, which
        // updateSendButton and the broadcast receiver use.
        initViews();
        readMaxSelectCount();
        initLoaders();
        // loadMedia looks up gridView itself and posts its merged list as message 1. mediaAdapter
        // stays null until that message arrives, because the handler creates it.
        loadMedia();
        registerSelectReceiver();

        loadingDialog = LoadingDialog.create(this);
        loadingDialog.setCancelable(true);
    }

    /**
     * Created once and reused if registerSelectReceiver runs again.
     */
    private BroadcastReceiver selectReceiver;

    /**
     * Mirrors selection changes sent as select_path_changed local broadcasts. A path reported as
     * selected is added to both collections with its original flag, and that flag is copied to the
     * checkbox and to every selected path. A path reported as unselected is removed from both.
     */
    private void registerSelectReceiver() {
        if (selectReceiver == null) {
            selectReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("select_path_changed")) {
                        String select_path = intent.getStringExtra("select_path");
                        boolean is_selected = intent.getBooleanExtra("is_selected", false);
                        boolean is_original_image = intent.getBooleanExtra("is_original_image", false);
                        if (selectedMap.containsKey(select_path)) {
                            if (!is_selected) {
                                selectedMap.remove(select_path);
                                selectedList.remove(select_path);
                            } else {
                                selectedMap.put(select_path, is_original_image);
                                selectedList.add(select_path);
                                originalCheckBox.setChecked(is_original_image);
                                setAllOriginal(is_original_image);
                            }
                        } else {
                            // A path that is not selected and is reported as unselected is
                            // ignored.
                            if (is_selected) {
                                selectedMap.put(select_path, is_original_image);
                                selectedList.add(select_path);
                                originalCheckBox.setChecked(is_original_image);
                                setAllOriginal(is_original_image);
                            }
                        }
                        // The grid is redrawn as well as the button, because removing a path
                        // shifts the badge numbers of every later pick.
                        updateSendButton();
                        mediaAdapter.notifyDataSetChanged();
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter("select_path_changed");
        // LocalBroadcastManager delivers only broadcasts sent inside this process.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(selectReceiver, filter);
    }

    /**
     * Any exception from unregistering is swallowed so that onDestroy always finishes.
     */
    private void unregisterSelectReceiver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(selectReceiver);
        } catch (Exception ex) {

        }
    }

    /**
     * Shows the bucket name whose id equals currentAlbumId, searching image folders and then video
     * folders. A later match overrides an earlier one. With no match the default empty title is
     * shown, which also happens for the combined entry because its id is null and
     * TextUtils.isEmpty rejects it before any comparison.
     */
    protected void updateTitle() {
        String title = "";

        if (isImageToVideo()) {
            title = "";
        } else {
            title = "";
        }

        if (imageFolders == null || ((imageFolders.isEmpty()) && (videoFolders == null || videoFolders.isEmpty()))) {
            titleText.setText(title);
            return;
        }

        if (imageFolders != null) {
            for (AlbumInfo folder : imageFolders) {
                if (folder.bucketId != null && !TextUtils.isEmpty(currentAlbumId)) {
                    if (folder.bucketId.equals(currentAlbumId)) {
                        title = folder.bucketName;
                        break;
                    }
                }
            }
            titleText.setText(title);
        }

        if (videoFolders != null) {
            for (AlbumInfo folder : videoFolders) {
                if (folder.bucketId != null && !TextUtils.isEmpty(currentAlbumId)) {
                    if (folder.bucketId.equals(currentAlbumId)) {
                        title = folder.bucketName;
                        break;
                    }
                }
            }
            titleText.setText(title);
        }

    }

    /**
     * -1 marks a missing extra. Any other value, including 0, replaces the default of 8.
     */
    private void readMaxSelectCount() {
        if (getIntent() != null) {
            int maxSelect = getIntent().getIntExtra("max_select_count", -1);
            if (maxSelect != -1) {
                maxSelectCount = maxSelect;
            }
        }
    }

    /**
     * The preview button previews from the first selected path, and tapping the title bar opens
     * the album popup through loadFolders.
     */
    private void initViews() {

        previewButton = (TextView) findViewById(R.id.select_multimedia_preview);
        previewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                previewMedia(null);
            }
        });
        confirmButton = (TextView) findViewById(R.id.id_btn_confirm);
        // The custom label is set before updateSendButton runs, so the tag caches this label
        // rather than the layout's text.
        String sendBtnTxt = getIntent().getStringExtra("select_multimedia_send_btn");
        if (!TextUtils.isEmpty(sendBtnTxt)) {
            confirmButton.setText(sendBtnTxt);
        }
        confirmButton.setOnClickListener(this);
        originalCheckBox = (CheckBox) findViewById(R.id.use_original_checkbox);
        originalCheckBox.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.view_title_bar_title_text);
        findViewById(R.id.view_title_bar_title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFolders();
            }
        });

        findViewById(R.id.view_title_bar_left_btn_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // Runs before anything is selected, so the button starts disabled and its base label is
        // stored in its tag.
        updateSendButton();

        // The original-image checkbox row shows only in image-to-video mode. In every other mode
        // the image-to-video button is added and the checkbox is hidden, so new picks take the
        // checkbox's unchecked state unless a broadcast changes it.
        if (isImageToVideo()) {
            findViewById(R.id.use_original_checkbox_layout).setVisibility(View.VISIBLE);
        } else {
            initImageToVideoButton();
            findViewById(R.id.use_original_checkbox_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Read from the launch Intent on every call, and false when the extra is absent.
     */
    private boolean isImageToVideo() {
        return getIntent().getBooleanExtra("select_multimedia_is_image_to_video", false);
    }

    /**
     * Adds a button that returns the current selection with isStartImageToVideo set to true. With
     * nothing selected it shows a toast and returns nothing.
     */
    private void initImageToVideoButton() {
        LinearLayout imageToVideoViewContainer = (LinearLayout) findViewById(R.id.activity_select_multimedia_bottom_left_container);
        ImageToVideoButtonView imageToVideoView = new ImageToVideoButtonView(mActivity);
        imageToVideoView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedList.size() == 0) {
                    ToastUtils.showBottom(mActivity, "\u8981\u8fdb\u884c\u56fe\u7247\u5408\u6210\u89c6\u9891\uff0c\u9700\u8981\u81f3\u5c11\u9009\u62e9\u4e00\u5f20\u56fe\u7247");
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("isStartImageToVideo", true);

                // No video map is passed, so the result holds only the path list, the original
                // flags and this bundle's extra.
                finishWithResult(null, bundle);
            }
        });
        imageToVideoViewContainer.addView(imageToVideoView);
        imageToVideoViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter's task runner is stopped before the cache is recycled, so no queued decode can
     * add frames after recycling has begun.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaAdapter != null) {
            mediaAdapter.destroy();
        }

        recycleBitmaps();
        unregisterSelectReceiver();
    }

    private void recycleBitmaps() {
        if (thumbnailCache != null && thumbnailCache.size() > 0) {
            for (Bitmap bitmap : thumbnailCache.values()) {
                BitmapUtils.recycleBitmap(bitmap);
            }
        }
    }

    /**
     * Finishes without setResult, so the caller receives RESULT_CANCELED with no data.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * onActivityResult also calls this method with confirmButton to send from the preview screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_btn_confirm) {
            finishWithResult(null, null);
        } else if (v.getId() == R.id.use_original_checkbox) {
            // Applies the checkbox state to every path already selected, not only to later picks.
            setAllOriginal(originalCheckBox.isChecked());
        }
    }

    /**
     * Builds four lists, one entry per selected path, on an AsyncTask, then finishes with them.
     * Each thumbnail file is named from the temp directory, the media file name without its
     * extension, and "__yuge_thumbnail.jpg". For example, /x/clip.mp4 gives tempDir plus
     * clip__yuge_thumbnail.jpg. A failed copy or write leaves an empty string, so every list keeps
     * one entry per path.
     */
    private void prepareVideoResult() {
        final Map<String, List<String>> resultMap = new HashMap<String, List<String>>();
        // The loading dialog is shown in onPreExecute and dismissed in onPostExecute, both on the
        // main thread.
        final LoadingDialog dialog = LoadingDialog.create(mActivity);

        new AsyncTask<Void, Integer, Map<String, List<String>>>() {

            @Override
            protected Map<String, List<String>> doInBackground(Void... params) {
                ArrayList<String> selectedPaths = getSelectedPaths() ;
                List<String> thumbnailPaths = new ArrayList<>();
                List<String> durations = new ArrayList<>();
                List<String> widthHeightList = new ArrayList<>();
                List<String> sizeList = new ArrayList<>();
                for (String mediaPath : selectedPaths) {
                    MediaInfo mediaInfo = findMediaInfo(mediaPath);

                    String thumbnailPath = StoragePaths.tempDir + FileUtils.removeExtension(FileUtils.getFileName(mediaInfo.path)) + "__yuge_thumbnail.jpg";
                    if (mediaInfo != null) {

                        // A thumbnail file from the data source is copied as it is. Otherwise a
                        // frame is taken from the cache or decoded with default options, then
                        // encoded by BitmapUtils.toPngBytes.
                        if (!TextUtils.isEmpty(mediaInfo.thumbnailPath)) {
                            try {
                                FileUtils.copyFile(mediaInfo.thumbnailPath, thumbnailPath);
                            } catch (IOException e) {
                                thumbnailPath = "";
                            }
                        } else {

                            Bitmap frame = thumbnailCache.get(mediaPath);
                            // A recycled bitmap cannot be encoded, so its frame is decoded again.
                            if (frame == null || frame.isRecycled()) {
                                frame = MediaUtils.getVideoThumbnail(mActivity, mediaInfo.path, new BitmapFactory.Options());
                            }

                            try {
                                FileUtils.copyStreamToFile(new ByteArrayInputStream(BitmapUtils.toPngBytes(frame)), new File(thumbnailPath));
                            } catch (Exception e) {
                                thumbnailPath = "";
                            }
                        }

                    } else {
                        thumbnailPath = "";
                    }

                    // Index i in all four lists refers to the same selected path.
                    thumbnailPaths.add(thumbnailPath);
                    durations.add(String.valueOf(mediaInfo.duration));
                    // Stored as "width,height", for example "1280,720"; duration and size are
                    // decimal strings.
                    widthHeightList.add(mediaInfo.width + "," + mediaInfo.height);
                    sizeList.add(mediaInfo.size + "");
                    // The same list objects are put again on each pass, so the map ends with four
                    // keys. With no selected paths the loop never runs and the map stays empty.
                    resultMap.put("thumbNailPaths", thumbnailPaths);
                    resultMap.put("duration", durations);
                    resultMap.put("widthHeight", widthHeightList);
                    resultMap.put("size", sizeList);
                }
                return resultMap;
            }

            @Override
            protected void onPostExecute(Map<String, List<String>> result) {
                super.onPostExecute(result);
                dialog.dismiss();
                finishWithResult(result, null);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
            }

        }.execute();
    }

    /**
     * upload_file_list is selectedList in pick order, and select_multimedia_is_orignal_list holds
     * "1" or "0" for each of its entries in the same order. The video lists are added only when a
     * map is given, and the callback name is passed through when the launcher supplied one.
     */
    private void finishWithResult(Map<String, List<String>> videoInfoMap, Bundle bundle) {
        Intent data = new Intent();
        data.putStringArrayListExtra("upload_file_list", selectedList);
        //upload_video_thumbnail_list , upload_video_duration_list
        if (videoInfoMap != null) {
            // The casts hold because prepareVideoResult stores ArrayList instances under these
            // keys.
            data.putStringArrayListExtra("upload_video_thumbnail_list", (ArrayList<String>) videoInfoMap.get("thumbNailPaths"));
        }
        if (videoInfoMap != null) {
            data.putStringArrayListExtra("upload_video_duration_list", (ArrayList<String>) videoInfoMap.get("duration"));
        }
        if (videoInfoMap != null) {
            data.putStringArrayListExtra("upload_video_width_height_list", (ArrayList<String>) videoInfoMap.get("widthHeight"));
        }
        if (videoInfoMap != null) {
            data.putStringArrayListExtra("upload_video_size_list", (ArrayList<String>) videoInfoMap.get("size"));
        }
        data.putStringArrayListExtra("select_multimedia_is_orignal_list", getOriginalFlags());

        if (getIntent().hasExtra("select_multimedia_callback_name"))
            data.putExtra("select_multimedia_callback_name", getIntent().getStringExtra("select_multimedia_callback_name"));

        // The bundle is merged last, so its keys replace any earlier extras with the same name.
        if (bundle != null) {
            data.putExtras(bundle);
        }

        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * The popup is created once with imageLoader and reused. Its listeners are set again on every
     * call so that item clicks index into the list passed this time, and dismissing it turns the
     * title arrow back down.
     */
    private void showFolderPopup(final List<AlbumInfo> folders) {
        if (folderPopup == null) {
            folderPopup = new AlbumPopup(mActivity, imageLoader);
        }
        folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFolderSelected(folders.get(position));
            }
        });
        folderPopup.setOnDismissLister(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setArrowUp(false);
            }
        });
        folderPopup.setAlbums(folders);
        View anchor = this.findViewById(R.id.root_view_title_bar);
        folderPopup.showAt(anchor);
    }

    /**
     * Level 1 while the popup is open, 0 once it is dismissed.
     */
    private void setArrowUp(boolean isUp) {
        ((ImageView) findViewById(R.id.view_title_bar_down_arrow)).setImageLevel(isUp ? 1 : 0);
    }

    /**
     * Choosing the album already shown only dismisses the popup, and a null or empty id counts as
     * the combined entry on both sides. Otherwise the new id is stored, the loader is chosen by
     * folder type ("0" uses imageLoader), and the loaded list is posted as message 1, which
     * replaces the grid adapter.
     */
    private void onFolderSelected(AlbumInfo folder) {
        if (TextUtils.isEmpty(folder.bucketId)) {
            if (TextUtils.isEmpty(currentAlbumId)) {
                folderPopup.dismiss();
                return;
            }
        } else {
            if (folder.bucketId.equals(currentAlbumId)) {
                folderPopup.dismiss();
                return;
            }
        }

        currentAlbumId = folder.bucketId;
        // Holds folder.type, not a bucket id; the worker thread compares it with "0".
        final String albumId = folder.type;
        mediaAdapter.notifyDataSetChanged();

        // The popup is dismissed 100 ms later, then a worker thread loads media using the
        // currentAlbumId set above.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                folderPopup.dismiss();
                new Thread() {
                    @Override
                    public void run() {
                        List<MediaInfo> images = TextUtils.equals("0", albumId) ? imageLoader.loadMedia(mActivity, currentAlbumId) : videoLoader.loadMedia(mActivity, currentAlbumId);
                        handler.obtainMessage(1, images).sendToTarget();
                    }
                }.start();
            }
        }, 100);

    }

    private void initLoaders() {
        imageLoader = new ImageDataSource();
        videoLoader = new VideoDataSource();
    }

    /**
     * Shows the loading dialog, then builds the album list on a worker thread. The first entry of
     * each loader's list is removed and merged into one combined entry with a null id, listed
     * first and followed by the remaining image folders and then the video folders. The message 2
     * sent at the end dismisses the dialog.
     */
    private void loadFolders() {
        loadingDialog.show();
        //避免快速瞬间点击两次，导致重复加载图片和视频的文件夹
        new Thread() {
            @Override
            public void run() {

                // Only one thread can build the list at a time. A second tap during a build sends
                // no message, and the first build's message dismisses the shared dialog.
                if (isLoadingFolders.compareAndSet(false, true)) {
                    if (allFolders.isEmpty()) {
                        if (imageFolders == null) {
                            imageFolders = imageLoader.loadAlbums(mActivity);
                        }
                        if (videoFolders == null) {
                            // Image-to-video mode never queries video albums.
                            if (isImageToVideo()) {
                                videoFolders = new ArrayList<AlbumInfo>();
                            } else {
                                videoFolders = videoLoader.loadAlbums(mActivity);
                            }
                        }

                        AlbumInfo topAlbumInfoImage = null;
                        if (!imageFolders.isEmpty()) {
                            topAlbumInfoImage = imageFolders.get(0);
                            imageFolders.remove(0);
                        }

                        AlbumInfo topAlbumInfoVideo = null;
                        if (!videoFolders.isEmpty()) {
                            topAlbumInfoVideo = videoFolders.get(0);
                            videoFolders.remove(0);
                        }

                        //create all image folder
                        AlbumInfo all = new AlbumInfo();
                        all.bucketId = null;

                        if (isImageToVideo()) {
                            all.bucketName = "";
                        } else {
                            all.bucketName = "\u6240\u6709\u56fe\u7247\u53ca\u89c6\u9891";
                        }

                        // The cover comes from the image summary entry when there is one,
                        // otherwise from the video one. The count is the sum: an image summary of
                        // 120 and a video summary of 15 give 135.
                        if (topAlbumInfoImage != null) {
                            all.cover = topAlbumInfoImage.cover;//set cover uri to first folder cover uri

                            long totalImageChount = topAlbumInfoImage.photoCount;
                            if (topAlbumInfoVideo != null) {
                                totalImageChount += topAlbumInfoVideo.photoCount;
                            }
                            all.photoCount = totalImageChount;
                        } else if (topAlbumInfoVideo != null) {
                            all.cover = topAlbumInfoVideo.cover;//set cover uri to first folder cover uri
                            long totalImageChount = topAlbumInfoVideo.photoCount;
                            if (topAlbumInfoImage != null) {
                                totalImageChount += topAlbumInfoImage.photoCount;
                            }

                            all.photoCount = totalImageChount;
                        }
                        allFolders.add(all);
                        allFolders.addAll(imageFolders);
                        allFolders.addAll(videoFolders);
                    }


                    // Sends the shared allFolders list itself, not a copy.
                    handler.obtainMessage(2, allFolders).sendToTarget();

                    // The flag is cleared only after posting, so taps that arrive during a build
                    // are dropped rather than queued.
                    isLoadingFolders.set(false);
                }

            }
        }.start();
    }

    /**
     * Loads every image and, except in image-to-video mode, every video, passing the same null
     * album id that the combined album entry carries. The merged list is sorted newest first by
     * MediaDateComparator.
     */
    private void loadMedia() {
        gridView = (GridView) findViewById(R.id.photo_grid_view);
        final List<MediaInfo> allMedias = new ArrayList<>();
        new Thread() {
            @Override
            public void run() {
                List<MediaInfo> images = imageLoader.loadMedia(mActivity, null);
                List<MediaInfo> videos = new ArrayList<MediaInfo>();
                if (!isImageToVideo()) {
                    videos.addAll(videoLoader.loadMedia(mActivity, null));
                }
                allMedias.addAll(images);
                allMedias.addAll(videos);
                Collections.sort(allMedias, new MediaDateComparator());
                handler.obtainMessage(1, allMedias).sendToTarget();
            }
        }.start();
    }

    /**
     * Nothing here checks maxSelectCount; the grid's badge click checks it before calling. A new
     * pick takes the checkbox state at the moment of the tap as its original flag.
     */
    private void toggleSelection(String path) {
        if (selectedMap.containsKey(path)) {
            selectedMap.remove(path);
            selectedList.remove(path);
        } else {
            selectedMap.put(path, originalCheckBox.isChecked());
            selectedList.add(path);
        }
        updateSendButton();
    }

    /**
     * The first call stores the button's label in its tag, and later calls append the count to
     * that stored label. For example, a label of Send with 3 picks shows Send(3), and with 0 picks
     * the button shows Send and is disabled.
     */
    private void updateSendButton() {
        int count = selectedMap.size();
        if (confirmButton.getTag() == null) {
            confirmButton.setTag(confirmButton.getText().toString());
        }
        if (count > 0) {
            confirmButton.setEnabled(true);
            confirmButton.setText(confirmButton.getTag() + "(" + count + ")");
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setText(confirmButton.getTag() + "");
        }
    }

    /**
     * Does nothing when nothing is selected. With no media given it uses the first key of
     * selectedMap, whose order follows the HashMap.
     */
    private void previewMedia(MediaInfo media) {
        if (getSelectedPaths().isEmpty()) {
            return;
        }
        if (media == null) {
            media = findMediaInfo(getSelectedPaths().get(0));
        }
        handleMediaClick(media);
    }

    /**
     * Images open the preview screen. A video that videoLoader accepts is selected and the result
     * is built and returned at once.
     */
    private void handleMediaClick(MediaInfo media) {
        if (TextUtils.equals("0", media.type)) {
            openPreview(media);
        } else {
            if (videoLoader.canSelect(mActivity, media)) {
                toggleSelection(media.path);
                prepareVideoResult();
            }
        }
    }

    /**
     * Request code 1000 is matched in onActivityResult to send straight from the preview.
     */
    private void openPreview(MediaInfo media) {
        Intent intent = new Intent(mActivity, MultiMediaPreviewActivity.class);
        intent.putExtra("currentImagePath", media.path);
        intent.putExtra("selectedList", getSelectedPaths());
        intent.putExtra("checkbox_state", originalCheckBox.isChecked());
        intent.putExtra("max_select_count", maxSelectCount);
        intent.putExtra("currentAlbumId", currentAlbumId);
        intent.putExtra("select_multimedia_send_btn", getIntent().getStringExtra("select_multimedia_send_btn"));
        startActivityForResult(intent, 1000);
    }

    /**
     * Finds the path's position by linear search, then asks the grid for the child whose id is
     * that position, which getView assigns. Returns null when the path is not in the adapter data
     * or no attached row carries that id.
     */
    protected View findItemView(String filePath) {
        int index = -1;
        for (int i = 0; i < mediaAdapter.getData().size(); i++) {
            MediaInfo media = mediaAdapter.getData().get(i);
            if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(media.path)) {
                if (filePath.equals(media.path)) {
                    index = i;
                    break;
                }
            }
        }

        if (index == -1) {
            return null;
        } else {
            return gridView.findViewById(index);
        }
    }

    /**
     * Same linear search over the adapter data. Returns null for an empty path or one not in the
     * current album.
     */
    protected MediaInfo findMediaInfo(String filePath) {
        MediaInfo mediaInfo = null;
        for (int i = 0; i < mediaAdapter.getData().size(); i++) {
            MediaInfo media = mediaAdapter.getData().get(i);
            if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(media.path)) {
                if (filePath.equals(media.path)) {
                    mediaInfo = media;
                    break;
                }
            }
        }
        return mediaInfo;
    }

    /**
     * Returns a new list, so callers can change it without touching selectedMap.
     */
    private ArrayList<String> getSelectedPaths() {
        ArrayList<String> result = new ArrayList<String>();
        for (String path : selectedMap.keySet()) {
            result.add(path);
        }
        return result;
    }

    /**
     * Follows selectedList so that each flag lines up with the same index in upload_file_list.
     */
    private ArrayList<String> getOriginalFlags() {
        ArrayList<String> result = new ArrayList<String>();
        for (String path : selectedList) {
            result.add(selectedMap.get(path) ? "1" : "0");
        }
        return result;
    }

    /**
     * Only values change. Putting an existing key is not a structural change, so iterating the key
     * set while writing is allowed.
     */
    private void setAllOriginal(boolean isOriginal) {
        for (String path : selectedMap.keySet()) {
            selectedMap.put(path, isOriginal);
        }
    }

    /**
     * Requests 144 by 144 out sizes, the same size the grid asks Fresco for, and hands the options
     * to MediaUtils.getVideoThumbnail.
     */
    private Bitmap decodeThumbnail(String source) {
        BitmapFactory.Options options = BitmapUtils.createDefaultOptions();
        options.outWidth = 144;
        options.outHeight = 144;
        return MediaUtils.getVideoThumbnail(mActivity,source,options);
    }

    /**
     * Image cells load through Fresco from the thumbnail path. Video cells use a thumbnail file,
     * then a cached frame, then a background decode with a placeholder shown meanwhile.
     */
    public class MediaGridAdapter extends AsyncListAdapter<MediaInfo> {

        public MediaGridAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = mInflater.inflate(R.layout.view_select_multimedia_gridview_item, parent, false);
                holder.photo = (SimpleDraweeView) convertView.findViewById(R.id.photo);
                holder.selectFlag = (TextView) convertView.findViewById(R.id.select_flag);
                holder.videoLayout = convertView.findViewById(R.id.bg_select_multimedia_video_layout);
                holder.videoTime = (TextView) convertView.findViewById(R.id.bg_select_multimedia_video_time);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // Giving the row view an id equal to its position lets findItemView locate a row by
            // path.
            convertView.setId(position);
            final MediaInfo info = (MediaInfo) getItem(position);
            // Only images show the numbered select badge; a video is selected by tapping its
            // photo.
            if (TextUtils.equals("0", info.type)) {//image
                holder.selectFlag.setVisibility(View.VISIBLE);
            } else {//video
                holder.selectFlag.setVisibility(View.GONE);
            }
            ((ViewGroup) holder.selectFlag.getParent()).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!selectedMap.containsKey(info.path) && selectedMap.size() >= maxSelectCount) {
                        ToastUtils.showBottom(mActivity, "\u6700\u591a\u53ea\u80fd\u9009\u62e9" + maxSelectCount + "");
                        return;
                    }
                    if (TextUtils.equals("0", info.type)) {
                        if (imageLoader.canSelect(mActivity, info)) {
                            toggleSelection(info.path);
                            mediaAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });

            // The badge shows the 1-based pick order, so the third path in selectedList shows 3.
            if (selectedMap.containsKey(info.path)) {
                int index = selectedList.indexOf(info.path);
                holder.selectFlag.setText(String.valueOf(index + 1));
                holder.selectFlag.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_common_circle_blue_40));
            } else {
                holder.selectFlag.setText("");
                holder.selectFlag.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_checkbox_normal3));
            }
            // Once anything is selected, tapping a video shows a toast and stops, while images
            // still open the preview.
            holder.photo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!selectedMap.isEmpty()) {
                        if (!TextUtils.equals("0", info.type)) {
                            ToastUtils.showBottom(mActivity, "\u4e0d\u80fd\u540c\u65f6\u9009\u62e9\u56fe\u7247\u6216\u89c6\u9891");
                            return;
                        }
                    }
                    handleMediaClick(info);
                }
            });

            if (TextUtils.equals("0", info.type)) {
                bindImage(holder, info);
            } else {
                bindVideo(holder, info);
            }
            return convertView;
        }

        private void bindImage(final ItemViewHolder holder, final MediaInfo info) {
            holder.videoLayout.setVisibility(View.GONE);
            // imageLoader.toUri turns the stored thumbnail path into a URI string for Fresco.
            Uri imageUri = Uri.parse(imageLoader.toUri(info.thumbnailPath));
            FrescoImageLoader.loadUri(imageUri, holder.photo, null, 144, 144, 0, null);
        }

        private void bindVideo(final ItemViewHolder holder, final MediaInfo info) {
            holder.videoLayout.setVisibility(View.VISIBLE);
            holder.videoTime.setText(ChatMessageUtils.formatDuration(info.duration));

            Logger.logDebug("SelectMultiMediaForCreateFeedActivity", "thumbnail_path = " + info.thumbnailPath);
            if (!TextUtils.isEmpty(info.thumbnailPath)) {
                FrescoImageLoader.loadUri(Uri.fromFile(new File(info.thumbnailPath)), holder.photo, null, 144, 144, 0, null);
            } else {
                if (thumbnailCache.containsKey(info.path)) {
                    Bitmap bitmap = thumbnailCache.get(info.path);
                    if (bitmap != null && ! bitmap.isRecycled()) {
                        holder.photo.setImageBitmap(bitmap);
                    }
                } else {
                    // The placeholder is shown at once. The decode runs on the adapter's task
                    // runner, and its callback passes the filled MediaInfo to onThumbnailLoaded.
                    TaskHolder<MediaInfo, MediaInfo> taskHolder = new TaskHolder<>(info);
                    ObservableValue<TaskHolder<MediaInfo, MediaInfo>> task = new ThumbnailLoadTask(taskHolder, new Callback<TaskHolder<MediaInfo, MediaInfo>>() {
                        @Override
                        public void accept(TaskHolder<MediaInfo, MediaInfo> holder) {
                            onThumbnailLoaded(holder.output);
                        }
                    });
                    addAsyncTask(task, holder.photo);

                    String uri = FrescoImageLoader.resourceToUri(R.drawable.ic_default_image_holder).toString();
                    FrescoImageLoader.loadUrl(uri, holder.photo);
                }
            }
        }

        /**
         * Caches the decoded frame first, then looks up the row by path. When no attached row
         * carries that position as its id, only the cache is updated, and bindVideo uses it the
         * next time the cell is bound.
         */
        protected void onThumbnailLoaded(MediaInfo media) {
            String path = media.path;
            View view = findItemView(path);
            if (media.thumbnail != null && ! media.thumbnail.isRecycled()) {
                thumbnailCache.put(path, media.thumbnail);
            }
            Logger.logDebug("SelectMultiMediaForCreateFeedActivity", "found view = " + view);
            if (view != null) {
                MediaGridAdapter.ItemViewHolder holder = (MediaGridAdapter.ItemViewHolder) view.getTag();
                if (holder != null) {
                    holder.photo.setImageBitmap(media.thumbnail);
                }
            }
        }

        public class ItemViewHolder {
            public SimpleDraweeView photo;
            public TextView selectFlag;
            public View videoLayout;
            public TextView videoTime;
        }

        /**
         * execute2 decodes the frame into the same MediaInfo it received and returns that object
         * as the holder's output.
         */
        public class ThumbnailLoadTask extends ObservableValue<TaskHolder<MediaInfo, MediaInfo>> {

            public ThumbnailLoadTask(TaskHolder<MediaInfo, MediaInfo> input, Callback<TaskHolder<MediaInfo, MediaInfo>> callback) {
                super(input, callback);
            }

            @Override
            public TaskHolder<MediaInfo, MediaInfo> execute2(TaskHolder<MediaInfo, MediaInfo> holder) {
                MediaInfo media = holder.input;
                media.thumbnail = decodeThumbnail(media.path);
                holder.output = media;
                return holder;
            }
        }

        /**
         * Does nothing when there is no task runner. Otherwise the new task is submitted, and any
         * task previously tagged on this view is cancelled and replaced, so a reused cell keeps
         * only its latest decode.
         */
        @Override
        protected void addAsyncTask(ObservableValue task, View view) {
            if (mTaskRunner == null) {
                return;
            }

            mTaskRunner.submit(task);

            // cancel the task previously bound to this view
            Task previousTask = (Task) view.getTag(R.id.tag_key_task);
            if (previousTask != null) {
                mTaskRunner.cancel(previousTask);
            }
            view.setTag(R.id.tag_key_task, task);
        }

        @Override
        public void destroy() {
            // Stopping the runner ends pending thumbnail decodes; onDestroy calls this before
            // recycling the cache.
            if (mTaskRunner != null) {
                mTaskRunner.stop();
            }
        }
    }

    /**
     * Created during activity construction with the no-argument constructor, so messages run on
     * the main thread's looper. Worker threads post here so that only the main thread touches
     * views and the adapter.
     */
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                List<MediaInfo> list = (List<MediaInfo>) msg.obj;
                // Each media list gets a new adapter, replacing any earlier one on the grid.
                mediaAdapter = new MediaGridAdapter(mActivity, gridView);
                mediaAdapter.addAll(list);
                gridView.setAdapter(mediaAdapter);
                updateTitle();
            } else if (msg.what == 2) {
                // The folder list is shown only while the loading dialog is still open. The dialog
                // is cancelable, so if the user cancelled it the result is dropped.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    final List<AlbumInfo> list = (List<AlbumInfo>) msg.obj;
                    if (list.size() == 0) {
                        ToastUtils.showBottom(mActivity, "\u672a\u627e\u5230\u56fe\u7247\u6216\u89c6\u9891");
                        return;
                    }
                    showFolderPopup(list);
                    updateTitle();
                    setArrowUp(true);
                }

            }
        }

    };

    /**
     * Orders by dateModified, newest first, and treats a null item as equal. For example, 200
     * against 100 returns Long(100).compareTo(200), which is negative, so the item dated 200 comes
     * first.
     */
    private class MediaDateComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            return compareByDate((MediaInfo) object1, (MediaInfo) object2);
        }

        public int compareByDate(MediaInfo item1, MediaInfo item2) {
            if (item1 != null && item2 != null) {
                return Long.valueOf(item2.dateModified).compareTo(item1.dateModified);
            }
            return 0;
        }

    }

    /**
     * A preview result from request 1000 with RESULT_OK and is_send_button set to true acts like a
     * tap on the confirm button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getBooleanExtra("is_send_button", false)) {
                    onClick(confirmButton);
                }
            }
        }
    }
}
