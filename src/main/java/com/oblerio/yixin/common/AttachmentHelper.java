/*
 * Handles attachments linked from a web page. download hands the file to the shared
 * OkHttpClientWrapper, which saves it into StoragePaths.downloadDir under the given name. openFile
 * asks the system for an app that can open a saved path and shows a toast when there is none. Both
 * methods use the activity passed to the constructor.
 */
package com.oblerio.yixin.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;

import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.okhttp.OkHttpClientWrapper;
import com.oblerio.yixin.common.okhttp.callback.DownloadCallback;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.ToastUtils;

/**
 * 网页中的附件：下载到下载目录，再交给能打开该类型的应用
 */
public class AttachmentHelper {

    private final Activity activity;

    public AttachmentHelper(Activity activity) {
        this.activity = activity;
    }

    public void download(String url, String fileName, DownloadCallback callback) {
        OkHttpClientWrapper wrapper = OkHttpClientWrapper.getInstance();
        // The shared wrapper gets the application context rather than the activity before each
        // download. The result arrives through the caller's DownloadCallback.
        wrapper.setContext(activity.getApplicationContext());
        wrapper.downloadFile(url, StoragePaths.downloadDir, fileName, false, callback);
    }

    /**
     * @param key      下载时的地址
     * @param fileType 文件类型（扩展名），没有能打开它的应用时提示
     */
    public void openFile(String key, String path, String fileType) {
        try {
            activity.startActivity(FileUtils.getOpenFileIntent(activity, path));
        } catch (ActivityNotFoundException e) {
            ToastUtils.showBottom(activity, "没有可以打开" + fileType + "文件的应用");
        }
    }
}
