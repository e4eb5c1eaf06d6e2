/*
 * Bottom-sheet menu for choosing an image: camera, album, and an optional file browser. One
 * instance per activity holds the settings, and callers set them between getInstance and show2.
 * Each option starts another activity for a result, and the calling activity handles the request
 * codes. For the camera, the output file is chosen before launch and kept in capturedPath, so the
 * caller can read it when the result comes back. In feedMode the album opens
 * SelectMultiMediaActivity with the count, callback name and upload options; otherwise it opens
 * the system image picker.
 */
package com.oblerio.yixin.common;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.FileUriUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.SelectMultiMediaActivity;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;

import java.io.File;

/**
 * 选择图片的底部菜单：拍照（请求码 10002，照片路径由 getCapturedPath 取得）、
 * 相册（请求码 10001；feedMode 时用多选界面，请求码 110）、文件（请求码 106）
 */
public class PhotoPickerDialog {

    public static final int REQUEST_ALBUM = 10001;
    public static final int REQUEST_CAMERA = 10002;
    public static final int REQUEST_MULTI_MEDIA = 110;

    /**
     * Static, so settings and the captured path last between calls as long as the same activity
     * asks. The instance also keeps that activity referenced until a different one asks.
     */
    private static PhotoPickerDialog instance;

    private final Activity activity;
    private Dialog dialog;
    private View.OnClickListener cancelListener;
    private String capturedPath;
    private String callbackName;
    private String bundleKey;
    private boolean feedMode;
    private boolean h5Upload;
    private boolean explorerEnabled;
    private int h5PreferSize;
    /**
     * Passed to the multi-select screen only in feedMode. It defaults to one item.
     */
    private int maxSelectCount = 1;

    private PhotoPickerDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * 每个页面一个实例：换了页面就重新建，设置也随之清空
     */
    public static PhotoPickerDialog getInstance(Activity activity) {
        // Compared by identity, so a new activity gets a fresh instance with every setting back at
        // its default.
        if (instance == null || instance.activity != activity) {
            instance = new PhotoPickerDialog(activity);
        }
        return instance;
    }

    public void show2() {
        // A new Dialog is built on every call, so visibility settings such as explorerEnabled take
        // effect the next time the menu is shown.
        dialog = new Dialog(activity, R.style.custom_dialog);
        dialog.setContentView(R.layout.view_photo_picker_dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The camera and album handlers don't close the menu. Only cancel, or a caller using
        // dismiss, does.
        dialog.findViewById(R.id.photo_picker_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        dialog.findViewById(R.id.photo_picker_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromAlbum();
            }
        });
        View explorer = dialog.findViewById(R.id.photo_picker_file);
        explorer.setVisibility(explorerEnabled ? View.VISIBLE : View.GONE);
        explorer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                if (bundleKey != null) {
                    // The flag is added under the caller's key only when one was set. Otherwise an
                    // empty bundle goes to AppHelper.
                    bundle.putBoolean(bundleKey, true);
                }
                AppHelper.checkStoragePermissionAndOpen(activity, bundle);
            }
        });
        dialog.findViewById(R.id.photo_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's cancel listener runs before the menu is dismissed.
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dismiss();
            }
        });
        dialog.show();
    }

    private void takePhoto() {
        PermissionsUtil.requestPermission(activity, "相机权限使用说明", "需要使用您的相机拍摄照片",
                new PermissionCallback() {
                    @Override
                    public void permissionGranted(String[] permissions) {
                        // The directory is created before the file is named, so the camera app has
                        // a place to write.
                        FileUtils.createDir(StoragePaths.captureDir);
                        // The file name is the current time in milliseconds. capturedPath is
                        // overwritten on every launch, so only the latest photo's path can be
                        // read.
                        File file = new File(StoragePaths.captureDir, System.currentTimeMillis() + ".jpg");
                        capturedPath = file.getAbsolutePath();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The file is shared through a content URI, and the write flag lets the
                        // camera app store the image there.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtils.getUriForFile(activity, file));
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        activity.startActivityForResult(intent, REQUEST_CAMERA);
                    }

                    @Override
                    public void permissionDenied(String[] permissions) {
                        ToastUtils.showBottom(activity, "请允许相机权限");
                    }
                }, Manifest.permission.CAMERA);
    }

    private void pickFromAlbum() {
        if (feedMode) {
            Intent intent = new Intent(activity, SelectMultiMediaActivity.class);
            intent.putExtra("max_select_count", maxSelectCount);
            intent.putExtra("select_multimedia_send_btn", "确定");
            // The callback name is added only when one was set, so the multi-select screen sees no
            // such extra otherwise.
            if (callbackName != null) {
                intent.putExtra("select_multimedia_callback_name", callbackName);
            }
            intent.putExtra("select_multimedia_h5_upload_images", h5Upload);
            intent.putExtra("select_multimedia_h5_prefer_size", h5PreferSize);
            activity.startActivityForResult(intent, REQUEST_MULTI_MEDIA);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            activity.startActivityForResult(intent, REQUEST_ALBUM);
        }
    }

    public void dismiss() {
        // Safe to call before show2 or after the menu has already closed, since both cases are
        // checked.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public PhotoPickerDialog setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public String getCapturedPath() {
        return capturedPath;
    }

    public String getCallbackName() {
        return callbackName;
    }

    public void setCallbackName(String callbackName) {
        this.callbackName = callbackName;
    }

    public void setBundleKey(String bundleKey) {
        this.bundleKey = bundleKey;
    }

    public PhotoPickerDialog setFeedMode(boolean feedMode) {
        this.feedMode = feedMode;
        return this;
    }

    public boolean isH5Upload() {
        return h5Upload;
    }

    public void setH5Upload(boolean h5Upload) {
        this.h5Upload = h5Upload;
    }

    public int getH5PreferSize() {
        return h5PreferSize;
    }

    public void setH5PreferSize(int h5PreferSize) {
        this.h5PreferSize = h5PreferSize;
    }

    public void setExplorerEnabled(boolean explorerEnabled) {
        this.explorerEnabled = explorerEnabled;
    }

    public PhotoPickerDialog setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
        return this;
    }
}
