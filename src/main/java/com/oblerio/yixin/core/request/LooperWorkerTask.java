/*
 * Base class for tasks that own a FileDownloader worker. The constructor creates it, attaches the
 * listener, sets its save directory from getThreadName when that is non-empty, and starts it; stop
 * quits the worker and drops the reference. Subclasses supply the name and the request method.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.oblerio.yixin.common.task.FileDownloader;

public abstract class LooperWorkerTask {
    public Context context;

    public FileDownloader worker;

    public LooperWorkerTask(Context context, FileDownloader.DownloadListener2 downloadListener) {
        this.context = context;
        worker = new FileDownloader(context);
        worker.setDownloadListener(downloadListener);
        // getThreadName runs inside this constructor, before any subclass constructor body, so it
        // must not rely on subclass fields.
        if (!TextUtils.isEmpty(getThreadName())) {
            worker.setSaveDir(getThreadName());
        }
        worker.start();
    }

    public void stop() {
        // After the first call the field is null, so later calls do nothing.
        if (worker != null) {
            worker.quit();
            worker = null;
        }
    }

    public abstract String getThreadName();

    protected abstract String request(String url, String key, String tag,
                                      String syncRead, boolean isPost,
                                      Object extra, FileDownloader.DownloadListener2 mCallback);
}
