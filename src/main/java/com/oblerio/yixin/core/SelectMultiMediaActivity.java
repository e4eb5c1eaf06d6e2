/*
 * Lets the user pick images or videos from device storage in a grid, optionally filtered by album,
 * and returns the picked paths to the caller as the activity result. Setup runs only after storage
 * permission is granted: views and intent extras are read, a data source is chosen by media type,
 * and media are loaded on a background thread and handed to the main-thread handler, which builds
 * the grid adapter. Selection state lives in selectedMap and selectedPaths, which are changed
 * together by grid clicks and by broadcasts from the preview screen. On confirm, image mode
 * returns at once, while video mode checks the network and first writes thumbnails and durations
 * on a background task.
 */
package com.oblerio.yixin.core;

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
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.ImageLoadingDialog;
import com.oblerio.yixin.common.component.LRUMapCache;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.task.Callback;
import com.oblerio.yixin.common.task.ObservableValue;
import com.oblerio.yixin.common.task.Task;
import com.oblerio.yixin.common.task.TaskHolder;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.FileSize;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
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
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 选择图片、视频界面
 */
public class SelectMultiMediaActivity extends SlideAnimActivity implements View.OnClickListener {
    private GridView photoGridView;
    private TextView confirmButton;
    private TextView previewButton;
    private CheckBox useOriginalCheckBox;
    /**
     * Keys are the selected paths in insertion order, and each value says whether that path is to
     * be sent as original. Its size is the count checked against maxSelectCount and shown on the
     * confirm button.
     */
    private Map<String, Boolean> selectedMap = new LinkedHashMap<String, Boolean>();
    /**
     * Ordered list of the same paths as selectedMap. A path's index plus one is the number drawn
     * on its grid cell, and the list sets the order of upload_file_list and of the original flags
     * in the result.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    private TextView titleText;

    private MediaAdapter adapter;
    private AlbumPopup albumPopup;
    private MediaDataSource mediaProvider;

    /**
     * Filled by the first album load and then reused, so later taps on the title do not query the
     * data source again.
     */
    private List<AlbumInfo> albumList = null;
    /**
     * Null or empty means all media; updateTitle then falls back to the provider's all-media
     * title.
     */
    private String currentAlbumId;

    /**
     * Guards against overlapping album loads: a thread that fails compareAndSet exits without
     * loading or posting anything.
     */
    private AtomicBoolean loadingAlbums = new AtomicBoolean(false);

    private ImageLoadingDialog loadingDialog;

    /**
     * Replaced by the max_select_count extra when the caller passes one.
     */
    private int maxSelectCount = 8; // 最多可选择的数量

    private BroadcastReceiver selectPathReceiver;

    /**
     * Video thumbnails decoded for cells that have no thumbnail path, keyed by media path and
     * capped at 100 entries. compressAndSend reuses them, and onDestroy recycles every bitmap
     * still held.
     */
    LRUMapCache<String, Bitmap> bitmapCache = new LRUMapCache<String, Bitmap>(100);

    /**
     * An extra value of 1, which is also the default when the extra is absent, means image mode;
     * any other value means video mode. This decides the data source, whether the original
     * checkbox shows, the toast wording, and what a preview does.
     */
    private boolean isSingleMediaMode() {
        return getIntent().getIntExtra("extra_media_type_key", 1) == 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_multimedia);

        // Every setup step runs only inside permissionGranted. If permission is denied, only a
        // toast appears and the views, adapter and receiver stay unset.
        PermissionsUtil.requestPermissions(mActivity, "存储权限使用说明", "示例应用想使用手机的存储权限，用于选择图片后的存储功能", new PermissionCallback() {
            @Override
            public void permissionGranted(String[] permissions) {
                initViews();
                readMaxSelectCount();
                readSendButtonText();
                initMediaProvider();
                loadMedia();
                registerSelectPathReceiver();

                // Created after the views because the title click handler shows it and the
                // handler's album branch checks it.
                loadingDialog = ImageLoadingDialog.create(mActivity, true);
            }

            @Override
            public void permissionDenied(String[] permissions) {
                ToastUtils.showBottom(mActivity, "请允许存储权限");
            }
        }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"});
    }

    /**
     * The receiver object is built once and reused across registrations.
     */
    private void registerSelectPathReceiver() {
        if (selectPathReceiver == null) {
            selectPathReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each broadcast from the preview screen carries one path with its new
                    // selected and original state.
                    if (intent.getAction().equals("select_path_changed")) {
                        String mSelectPath = intent.getStringExtra("select_path");
                        boolean isSelected = intent.getBooleanExtra("is_selected", false);
                        boolean isOriginalImage = intent.getBooleanExtra("is_original_image", false);
                        // Known path and deselected: removed from both structures. Known and
                        // selected: the flag is updated and the path appended only if it is
                        // missing. New and selected: added to both. New and deselected: ignored.
                        // Whenever a path ends up selected, its original flag is copied to the
                        // checkbox and to every selected path, so all selections share one flag.
                        if (selectedMap.containsKey(mSelectPath)) {
                            if (!isSelected) {
                                selectedMap.remove(mSelectPath);
                                selectedPaths.remove(mSelectPath);
                            } else {
                                selectedMap.put(mSelectPath, isOriginalImage);
                                if (!selectedPaths.contains(mSelectPath)) {
                                    selectedPaths.add(mSelectPath);
                                }

                                useOriginalCheckBox.setChecked(isOriginalImage);
                                setAllChecked(isOriginalImage);
                            }
                        } else {
                            if (isSelected) {
                                selectedMap.put(mSelectPath, isOriginalImage);
                                selectedPaths.add(mSelectPath);

                                useOriginalCheckBox.setChecked(isOriginalImage);
                                setAllChecked(isOriginalImage);
                            }
                        }

                        // Refreshes the count on the button and the order numbers drawn in the
                        // grid.
                        updateConfirmButton();
                        adapter.notifyDataSetChanged();
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter("select_path_changed");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(selectPathReceiver, filter);
    }

    /**
     * Any exception from unregistering is ignored, so teardown continues even when registration
     * never took place because permission was denied.
     */
    private void unregisterSelectPathReceiver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(selectPathReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the name of the album whose bucketId equals currentAlbumId. It keeps the provider's
     * all-media title when no albums are loaded, when currentAlbumId is empty, or when no album
     * matches.
     */
    protected void updateTitle() {
        String title = mediaProvider.getAllTitle(mActivity);

        if (albumList != null && !albumList.isEmpty()) {
            for (AlbumInfo albumInfo : albumList) {
                if (albumInfo.bucketId != null && !TextUtils.isEmpty(currentAlbumId)) {
                    if (albumInfo.bucketId.equals(currentAlbumId)) {
                        title = albumInfo.bucketName;
                        break;
                    }
                }
            }
            titleText.setText(title);
            return;
        }

        titleText.setText(title);
    }

    /**
     * -1 is the absent marker; any other value, including 0, replaces the default of 8.
     */
    private void readMaxSelectCount() {
        if (getIntent() != null) {
            int count = getIntent().getIntExtra("max_select_count", -1);
            if (count != -1) {
                maxSelectCount = count;
            }
        }
    }

    /**
     * The tag keeps the base text so updateConfirmButton can append the count without repeating
     * it, e.g. "Send" with three selections becomes "Send(3)" rather than "Send(2)(3)".
     */
    private void readSendButtonText() {
        if (getIntent() != null) {
            String buttonText = getIntent().getStringExtra("select_multimedia_send_btn");
            if (!TextUtils.isEmpty(buttonText)) {
                confirmButton.setText(buttonText);
                confirmButton.setTag(buttonText);
            }
        }
    }

    /**
     * A null argument makes previewMedia start at the first selected path.
     */
    private void initViews() {
        previewButton = (TextView) findViewById(R.id.select_multimedia_preview);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previewMedia(null);
            }
        });

        confirmButton = (TextView) findViewById(R.id.id_btn_confirm);
        confirmButton.setOnClickListener(this);

        useOriginalCheckBox = (CheckBox) findViewById(R.id.use_original_checkbox);
        useOriginalCheckBox.setOnClickListener(this);

        // The send-as-original option only applies to images.
        if (isSingleMediaMode()) {
            findViewById(R.id.use_original_checkbox_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.use_original_checkbox_layout).setVisibility(View.GONE);
        }

        titleText = (TextView) findViewById(R.id.view_title_bar_title_text);

        findViewById(R.id.view_title_bar_title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAlbums();
            }
        });

        findViewById(R.id.view_title_bar_left_btn_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Nothing is selected yet, so the button starts disabled. If no custom text was given, its
        // layout text is stored as the tag here.
        updateConfirmButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter exists only after the first media list reaches the handler, so it may still
        // be null.
        if (adapter != null) {
            adapter.destroy();
        }
		recycleBitmaps();

        unregisterSelectPathReceiver();
    }

	/**
	 * Recycles every cached bitmap. Cells may still display them, which is why this waits until
	 * destroy.
	 */
	private void recycleBitmaps() {
		if(bitmapCache != null && bitmapCache.size() > 0) {
            for (Bitmap b : bitmapCache.values()) {
                BitmapUtils.recycleBitmap(b);
            }
		}
	}

    @Override
    public void onBackPressed() {
        // Finishes without setting a result, so the caller receives the default cancelled result.
        finish();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_btn_confirm) {
            // Image mode returns the selected paths directly, without thumbnail or duration lists.
            // Video mode goes through the network checks first.
            if(isSingleMediaMode()) {
                sendResult(null, null);
            } else {
                confirmSelection();
            }

        } else if (view.getId() == R.id.use_original_checkbox) {
            // Applies the checkbox to paths already selected; paths selected later take the
            // checkbox state in toggleSelection.
            setAllChecked(useOriginalCheckBox.isChecked());
        }
    }

    private void confirmSelection() {
        // 1、检查网络
        boolean isNetConnected = NetworkUtils.isAnyNetworkConnected(mActivity);

        if (isNetConnected) {
            // Defaults to true, which means a confirmation is required before continuing on a
            // non-Wi-Fi network.
            boolean needNotifyNetState = getIntent().getBooleanExtra("select_multimedia_check_wifi_is_ok", true);
            if (needNotifyNetState) {
                // 2、检查wifi
                if (NetworkUtils.isWifiConnected(mActivity)) {
                    compressAndSend();
                } else {
                    String videoSize;
                    ArrayList<String> selectedPaths = getSelectedPaths();
                    // Sums sizes only for selected paths found in the current adapter list. Paths
                    // picked in another album are not in that list and add nothing, e.g. 30 MB
                    // here plus 20 MB elsewhere shows 30 MB.
                    long totalSize = 0;
                    for (String videoPath : selectedPaths) {
                        MediaInfo mediaInfo = findMediaInfo(videoPath);
                        if (mediaInfo != null) {
                            totalSize += mediaInfo.size;
                        }
                    }
                    FileSize fileSize = new FileSize(totalSize);
                    videoSize = String.format("%s", fileSize.format2() + fileSize.getUnit());
                    // The cancel listener is null, so dismissing the dialog sends nothing.
                    CustomAlertDialog.showConfirmDialog(mActivity, "提示",
                            String.format("您当前的网络不是WIFI环境，待处理的视频总大小为%s，确定继续吗？", videoSize),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    compressAndSend();
                                }
                            }, null);
                }
            } else {
                compressAndSend();
            }
        } else {
            ToastUtils.showBottom(mActivity, "网络不通，请调整网络后重试");
        }
    }

    /**
     * Shows a loading dialog and then, off the main thread, builds one thumbnail file path and one
     * duration string for each selected path before calling sendResult.
     */
    private void compressAndSend() {
		final LoadingDialog dialog = LoadingDialog.create(mActivity);
		//返回：thumnail list and duration list
		AsyncTask<Void, Void, Pair<List<String>, List<String>>> task = new AsyncTask<Void, Void, Pair<List<String>, List<String>>>() {
			@Override
			protected Pair<List<String>, List<String>> doInBackground(Void... arg0) {
				ArrayList<String> selectedPaths = getSelectedPaths();
				List<String> thumbnailList = new ArrayList<String>();
				List<String> durationList = new ArrayList<String>();
				// Each path adds exactly one entry to both lists, even on failure, so the lists
				// stay index-aligned with getSelectedPaths().
				for (String path : selectedPaths) {
					String thumbPath = "";
					MediaInfo mediaInfo = findMediaInfo(path);
					if (mediaInfo != null) {
						// The target file name comes from the media file's name without its
						// extension, followed by "__app_thumbnail.jpg" under StoragePaths.tempDir.
						thumbPath = StoragePaths.tempDir + FileUtils.removeExtension(FileUtils.getFileName(mediaInfo.path)) + "__app_thumbnail.jpg";
						// An existing thumbnail file is copied; otherwise a bitmap is encoded with
						// toPngBytes and written to the target.
						if (!TextUtils.isEmpty(mediaInfo.thumbnailPath)) {
							try {
								FileUtils.copyFile(mediaInfo.thumbnailPath, thumbPath);
							} catch (IOException e) {
								thumbPath = "";
							}
						} else {
							Bitmap bitmap = bitmapCache.get(path);
							// Reuses the bitmap decoded for the grid, and decodes again when it is
							// missing or already recycled.
							if (bitmap == null || bitmap.isRecycled()) {
								bitmap = MediaUtils.getVideoThumbnail(mActivity, mediaInfo.path, new BitmapFactory.Options());
							}
							try {
								FileUtils.copyStreamToFile(new ByteArrayInputStream(BitmapUtils.toPngBytes(bitmap)), new File(thumbPath));
							} catch (Exception e) {
								thumbPath = "";
							}
						}
					} else {
						thumbPath = "";
					}

					thumbnailList.add(thumbPath);
					// Media not found in the current list get the duration "0".
					durationList.add(mediaInfo != null ? String.valueOf(mediaInfo.duration) : "0");
				}

				return new Pair<List<String>, List<String>>(thumbnailList, durationList);
			}

			@Override
			protected void onPostExecute(Pair<List<String>, List<String>> result) {
				super.onPostExecute(result);
				dialog.dismiss();

				// The casts hold because doInBackground builds both lists as ArrayList.
				sendResult((ArrayList<String>)result.first, (ArrayList<String>)result.second);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog.show();
			}
		};
		task.execute();
    }

    /**
     * Builds the result shared by both modes; image mode passes nulls, so only the file list and
     * original flags are added. The three caller extras are copied back only when the launching
     * intent has them.
     */
    private void sendResult(ArrayList<String> thumbnailList, ArrayList<String> durationList) {
        Intent resultIntent = new Intent();
        resultIntent.putStringArrayListExtra("upload_file_list", selectedPaths);
        if(thumbnailList != null) {
            resultIntent.putStringArrayListExtra("upload_video_thumbnail_list", thumbnailList);
        }
        if(durationList != null) {
            resultIntent.putStringArrayListExtra("upload_video_duration_list", durationList);
        }
        // Both this list and upload_file_list are built from selectedPaths, so flag i belongs to
        // file i.
        resultIntent.putStringArrayListExtra("select_multimedia_is_orignal_list", getOriginalFlags());
        if(getIntent().hasExtra("select_multimedia_callback_name")) {
            resultIntent.putExtra("select_multimedia_callback_name", getIntent().getStringExtra("select_multimedia_callback_name"));
        }
        if(getIntent().hasExtra("select_multimedia_h5_upload_images")) {
            resultIntent.putExtra("select_multimedia_h5_upload_images", getIntent().getBooleanExtra("select_multimedia_h5_upload_images", false));
        }
        if(getIntent().hasExtra("select_multimedia_h5_prefer_size")) {
            resultIntent.putExtra("select_multimedia_h5_prefer_size", getIntent().getIntExtra("select_multimedia_h5_prefer_size", 0));
        }
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void showAlbumPopup(final List<AlbumInfo> albums) {
        // The popup is created once. Its listeners are set again on every show, so item positions
        // index into the list passed this time.
        if (albumPopup == null) {
            albumPopup = new AlbumPopup(mActivity, mediaProvider);
        }

        albumPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onAlbumSelected(albums.get(position));
            }
        });

        albumPopup.setOnDismissLister(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setArrowState(false);
            }
        });

        albumPopup.setAlbums(albums);
        albumPopup.showAt(findViewById(R.id.root_view_title_bar));
    }

    private void setArrowState(boolean up) {
        ImageView down_arrow = (ImageView) findViewById(R.id.view_title_bar_down_arrow);
        // Level 1 shows the arrow up while the popup is open; level 0 shows it down.
        down_arrow.setImageLevel(up ? 1 : 0);
    }

    private void onAlbumSelected(AlbumInfo album) {
        // A null or empty bucketId stands for all media, so it matches an empty currentAlbumId.
        boolean isCurrent = TextUtils.isEmpty(album.bucketId) ? TextUtils.isEmpty(currentAlbumId) : album.bucketId.equals(currentAlbumId);

        // Choosing the album already shown only closes the popup.
        if (isCurrent) {
            albumPopup.dismiss();
        } else {
            // Selections are kept across album changes; only the grid contents are replaced.
            currentAlbumId = album.bucketId;
            adapter.notifyDataSetChanged();
            // After a 100 ms delay the popup closes and the album's media load on a new thread.
            // The list returns through message 1, which builds a new adapter.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    albumPopup.dismiss();
                    new Thread() {
                        public void run() {
                            handler.obtainMessage(1, mediaProvider.loadMedia(mActivity, currentAlbumId))
                                    .sendToTarget();
                        }
                    }.start();
                }
            }, 100);
        }
    }

    private void initMediaProvider() {
        // Image mode passes the GIF flag into the image source; video mode has no such option.
        if(isSingleMediaMode()) {
            mediaProvider = new ImageDataSource(canSelectGif());
        } else {
            mediaProvider = new VideoDataSource();
        }
    }

    private boolean canSelectGif() {
        return getIntent().getBooleanExtra("select_multimedia_can_select_gif", false);
    }


    private void loadAlbums() {
        // The dialog is shown on the main thread before the worker starts, and the handler
        // dismisses it when message 2 arrives.
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                if (loadingAlbums.compareAndSet(false, true)) {
                    if (albumList == null) {
                        albumList = mediaProvider.loadAlbums(mActivity);
                    }
                    // The cached list is posted even when it came from an earlier call.
                    handler.obtainMessage(2, albumList).sendToTarget();
                    loadingAlbums.set(false);
                }
            }
        }.start();
    }

    private void loadMedia() {
        photoGridView = (GridView) findViewById(R.id.photo_grid_view);

        new Thread() {
            public void run() {
                // A null album id loads all media for the first screen.
                handler.obtainMessage(1, mediaProvider.loadMedia(mActivity, null)).sendToTarget();
            }
        }.start();
    }

    /**
     * Message 1 carries a media list and message 2 an album list. Each message 1 creates a new
     * adapter, which drops any thumbnail tasks tied to the previous one.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                List<MediaInfo> list = (List<MediaInfo>) msg.obj;
                adapter = new MediaAdapter(mActivity, photoGridView);
                adapter.addAll(list);
                photoGridView.setAdapter(adapter);

                updateTitle();
            } else if (msg.what == 2) {
                // The album popup opens only while the loading dialog is still showing; if the
                // dialog was already closed, the loaded albums are not shown.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();

                    List<AlbumInfo> albums = (List<AlbumInfo>) msg.obj;
                    // An empty album list shows the provider's empty text instead of a popup.
                    if (albums.size() == 0) {
                        ToastUtils.showBottom(mActivity, mediaProvider.getEmptyText(mActivity));
                        return;
                    }

                    showAlbumPopup(albums);
                    updateTitle();
                    setArrowState(true);
                }
            }
        }
    };

    /**
     * Binds each MediaInfo to a grid cell showing its thumbnail and selection number. In video
     * mode it also shows the duration and decodes missing thumbnails through the inherited task
     * runner.
     */
    public class MediaAdapter extends AsyncListAdapter<MediaInfo> {
        public MediaAdapter(Context context, AbsListView view) {
            super(context, view);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.view_select_multimedia_gridview_item, parent, false);
                holder.photo = (SimpleDraweeView) view.findViewById(R.id.photo);
                holder.selectFlag = (TextView) view.findViewById(R.id.select_flag);
                holder.videoLayout = view.findViewById(R.id.bg_select_multimedia_video_layout);
                holder.videoTime = (TextView) view.findViewById(R.id.bg_select_multimedia_video_time);
                holder.gifFlag = (ImageView) view.findViewById(R.id.gif_flag);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The position becomes the view id so findItemView can later find the cell with
            // photoGridView.findViewById(position).
            view.setId(position);

            final MediaInfo info = (MediaInfo) getItem(position);

            ((ViewGroup) (holder.selectFlag.getParent())).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vv) {
                    // The limit only blocks new selections. With a limit of 8 and 8 selected,
                    // tapping a ninth item shows the toast, while tapping a selected one passes on
                    // to toggle it off.
                    if (!selectedMap.containsKey(info.path)
                            && selectedMap.size() >= maxSelectCount) {
                        ToastUtils.showBottom(mActivity, "最多只能选择" + maxSelectCount
                                + (isSingleMediaMode() ? "张图片" : "个视频"));
                        return;
                    }

                    // Both adding and removing also require the provider's canSelect to accept the
                    // item.
                    if (mediaProvider.canSelect(mActivity, info)) {
                        toggleSelection(info.path);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            if (selectedMap.containsKey(info.path)) {
                // E.g. the third selected path shows "3". Numbers follow selectedPaths, so
                // removing one selection renumbers those after it.
                int checkIdx = selectedPaths.indexOf(info.path);
                holder.selectFlag.setText(String.valueOf(checkIdx + 1));
                holder.selectFlag.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_common_circle_blue_40));
            } else {
                holder.selectFlag.setText("");
                holder.selectFlag.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_checkbox_normal3));
            }

            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewMedia(info);
                }
            });

            if(isSingleMediaMode()) {
                if (FileUtils.isGif(info.path)) {
                    holder.gifFlag.setVisibility(View.VISIBLE);
                } else {
                    holder.gifFlag.setVisibility(View.GONE);
                }
                holder.videoLayout.setVisibility(View.GONE);
                // Image mode loads the provider's URI form of the thumbnail path at 144 by 144.
                String smallPicUri = mediaProvider.toUri(info.thumbnailPath);
                FrescoImageLoader.loadUri(Uri.parse(smallPicUri), holder.photo, null, 144, 144, 0, null);
            } else {
                holder.videoLayout.setVisibility(View.VISIBLE);
                holder.videoTime.setText(ChatMessageUtils.formatDuration(info.duration));
                Logger.logDebug("SelectMultiMediaActivity", "thumbnail_path = " + info.thumbnailPath);

                // Video mode uses the thumbnail file if there is one, otherwise a cached bitmap,
                // otherwise a background decode with a placeholder shown meanwhile.
                if (!TextUtils.isEmpty(info.thumbnailPath)) {
                    FrescoImageLoader.loadUri(Uri.fromFile(new File(info.thumbnailPath)), holder.photo, null, 144, 144, 0, null);
                } else {
                    if (bitmapCache.containsKey(info.path)) {
                        Bitmap thumbnailBitmap = bitmapCache.get(info.path);
                        // A cached but recycled bitmap is skipped, which leaves whatever image the
                        // reused cell had before.
                        if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
                            holder.photo.setImageBitmap(thumbnailBitmap);
                        }
                    } else {
                        // The task is tagged on the photo view, so a reused cell cancels the
                        // decode it started for an earlier item.
                        TaskHolder<MediaInfo, MediaInfo> input = new TaskHolder<MediaInfo, MediaInfo>(info);
                        addAsyncTask(new ThumbnailTask(input, new Callback<TaskHolder<MediaInfo, MediaInfo>>() {
                            @Override
                            public void accept(TaskHolder<MediaInfo, MediaInfo> result) {
                                updateThumbnail(result.output);
                            }
                        }), holder.photo);
                        FrescoImageLoader.loadUrl(FrescoImageLoader.resourceToUri(R.drawable.ic_default_image_holder).toString(), holder.photo);
                    }
                }
            }

            return view;
        }

        /**
         * Runs as the task callback: it caches the decoded bitmap, then draws it on the cell
         * currently holding that path's id, if that cell is on screen.
         */
        protected void updateThumbnail(MediaInfo info) {
            String mediaPath = info.path;
            View itemView = findItemView(mediaPath);

			if(info.thumbnail != null && !info.thumbnail.isRecycled()) {
			    bitmapCache.put(mediaPath, info.thumbnail);
			}
            Logger.logDebug("SelectMultiMediaActivity", "found view = " + itemView);
            if (itemView != null) {
                ViewHolder holder = (ViewHolder) itemView.getTag();
                if (holder != null) {
                    holder.photo.setImageBitmap(info.thumbnail);
                }
            }
        }

        public class ViewHolder {
            public SimpleDraweeView photo;
            public TextView selectFlag;
            public View videoLayout;
            public TextView videoTime;
            public ImageView gifFlag;
        }

        /**
         * Submits the new task, cancels the task previously tagged on the same view, then tags the
         * new one. Nothing runs when there is no task runner.
         */
        @Override
        protected void addAsyncTask(ObservableValue task, View view) {
            if (mTaskRunner == null)
                return;
            mTaskRunner.submit(task);
            Task oldTask = (Task) view.getTag(R.id.tag_key_task);
            if (oldTask != null)
                mTaskRunner.cancel(oldTask);
            view.setTag(R.id.tag_key_task, task);
        }

        @Override
        public void destroy() {
            if (mTaskRunner != null) {
                mTaskRunner.stop();
            }
        }

        /**
         * Decodes a video thumbnail on the task runner and stores it on the MediaInfo itself,
         * which is returned as the holder's output.
         */
        public class ThumbnailTask extends ObservableValue<TaskHolder<MediaInfo, MediaInfo>> {
            public ThumbnailTask(TaskHolder<MediaInfo, MediaInfo> input, Callback<TaskHolder<MediaInfo, MediaInfo>> asyncCallback) {
                super(input, asyncCallback);
            }

            @Override
            public TaskHolder<MediaInfo, MediaInfo> execute2(TaskHolder<MediaInfo, MediaInfo> input) {
                MediaInfo mediaInfo = input.input;
                Bitmap videoThumbnail = decodeThumbnail(mediaInfo.path);
                mediaInfo.thumbnail = videoThumbnail;
                input.output = mediaInfo;
                return input;
            }
        }
    }

    /**
     * Finds the path's index in the adapter data by linear search and returns the view whose id
     * equals that index. It returns null if the path is absent or the cell is not currently laid
     * out.
     */
    protected View findItemView(String mediaPath) {
        int index = -1;
        for (int i = 0; i < adapter.getData().size(); ++i) {
            MediaInfo item = (MediaInfo) adapter.getData().get(i);
            if (!TextUtils.isEmpty(mediaPath) && !TextUtils.isEmpty(item.path)) {
                if (mediaPath.equals(item.path)) {
                    index = i;
                    break;
                }
            }
        }

        if (index == -1) {
            return null;
        }

        return photoGridView.findViewById(index);
    }

    /**
     * Linear search of the current adapter data. It returns null for an empty path or for media
     * outside the loaded album, and compressAndSend also calls it from a background thread.
     */
    protected MediaInfo findMediaInfo(String mediaPath) {
        for (int i = 0; i < adapter.getData().size(); ++i) {
            MediaInfo item = (MediaInfo) adapter.getData().get(i);
            if (!TextUtils.isEmpty(mediaPath) && !TextUtils.isEmpty(item.path)) {
                if (mediaPath.equals(item.path)) {
                    return item;
                }
            }
        }
        return null;
    }

    private void previewMedia(MediaInfo mediaInfo) {
        // With nothing selected, tapping a cell or the preview button does nothing.
        if(getSelectedPaths().isEmpty()) return;
        if(mediaInfo == null) {
            mediaInfo = findMediaInfo(getSelectedPaths().get(0));
        }
        String mediaPath = mediaInfo != null ? mediaInfo.path : getSelectedPaths().get(0);
        // Image mode opens the preview screen with request code 1000, and that screen reports
        // changes through the select_path_changed broadcast. Video mode plays the file directly.
        if(isSingleMediaMode()) {
            Intent intent = new Intent(mActivity, MultiMediaPreviewActivity.class);
            intent.putExtra("currentImagePath", mediaPath);
            intent.putExtra("selectedList", getSelectedPaths());
            intent.putExtra("checkbox_state", useOriginalCheckBox.isChecked());
            intent.putExtra("max_select_count", maxSelectCount);
            intent.putExtra("currentAlbumId", currentAlbumId);
            intent.putExtra("canSelectGif", canSelectGif());
            intent.putExtra("select_multimedia_send_btn", getIntent().getStringExtra("select_multimedia_send_btn"));
            startActivityForResult(intent, 1000);
        } else {
            ChatMessageUtils.playVideo(mActivity, mediaPath);
        }
    }

    /**
     * Returns a new list of selectedMap's keys in insertion order, so callers can iterate it while
     * the map changes.
     */
    private ArrayList<String> getSelectedPaths() {
        ArrayList<String> pathList = new ArrayList<String>();
        for (String path : selectedMap.keySet()) {
            pathList.add(path);
        }
        return pathList;
    }

    private ArrayList<String> getOriginalFlags() {
        ArrayList<String> pathList = new ArrayList<String>();
        for (String path : selectedPaths) {
            // Unboxing needs every path in selectedPaths to be in selectedMap; toggleSelection and
            // the receiver add and remove both together to keep this true.
            pathList.add(selectedMap.get(path) ? "1" : "0");
        }
        return pathList;
    }

    private void setAllChecked(boolean checked) {
        for (String path : selectedMap.keySet()) {
            selectedMap.put(path, checked);
        }
    }

    private Bitmap decodeThumbnail(String videoPath) {
        // The 144 by 144 size is set on the options passed to getVideoThumbnail.
        BitmapFactory.Options opts = BitmapUtils.createDefaultOptions();
        opts.outWidth = 144;
        opts.outHeight = 144;

        Bitmap videoThumbnail = MediaUtils.getVideoThumbnail(mActivity, videoPath, opts);

        return videoThumbnail;
    }

    private void toggleSelection(String path) {
        if (selectedMap.containsKey(path)) {
            selectedMap.remove(path);
            selectedPaths.remove(path);
        } else {
            // A new selection takes the current state of the original checkbox.
            selectedMap.put(path, useOriginalCheckBox.isChecked());
            selectedPaths.add(path);
        }
        updateConfirmButton();
    }

    private void updateConfirmButton() {
        int count = selectedMap.size();
        // The first call stores the current text as the base label unless readSendButtonText
        // already did.
        if(confirmButton.getTag() == null) {
            confirmButton.setTag(confirmButton.getText().toString());
        }

        if (count > 0) {
            // Any selection enables the button and appends the count; none disables it and
            // restores the base label.
            confirmButton.setEnabled(true);
            String title = "" + confirmButton.getTag();
            confirmButton.setText(title + "(" + count + ")");
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setText("" + confirmButton.getTag());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The preview screen returns with is_send_button set when the user sent from there; that
        // runs the same path as tapping confirm here.
        if(requestCode == 1000 && resultCode == RESULT_OK) {
            if(data != null && data.getBooleanExtra("is_send_button", false)) {
                onClick(confirmButton);
            }
        }
    }


}
