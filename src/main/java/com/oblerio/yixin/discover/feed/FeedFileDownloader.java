/*
 * Queues downloads of feed files on the worker inherited from LooperWorkerTask, turning relative
 * URLs into absolute ones against the static base URL. downloadFile takes the extension from the
 * URL and adds a trailing slash to the directory. request then builds the download item and hands
 * it to the worker.
 */
package com.oblerio.yixin.discover.feed;

import android.content.Context;
import android.text.TextUtils;

import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.task.FileDownloader;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.core.model.TextSortItem;
import com.oblerio.yixin.core.request.LooperWorkerTask;

public class FeedFileDownloader extends LooperWorkerTask {

    public FeedFileDownloader(Context context, FileDownloader.DownloadListener2 downloadListener) {
        super(context, downloadListener);
    }

    @Override
    public String getThreadName() {
        // The feed video directory path also serves as the worker's thread name.
        return StoragePaths.feedVideoDir;
    }

    public String toAbsoluteUrl(String url) {
        // Only http and https count as absolute; any other string, such as a relative path, is
        // appended to the static base URL.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }

        return URLConfig.Protocal.STATIC.getHttpIMBaseUrl() + url;
    }

    /**
     * Returns null when there is no worker, the url is empty or the worker does not accept the
     * item; otherwise it returns the item's subDir.
     */
    @Override
    protected String request(String url, String subDir, String fileName, String extension,
                             boolean forceStartup, Object tag, FileDownloader.DownloadListener2 downloadListener) {
        if (worker == null) {
            return null;
        }

        // The listener is set before the url check, so it is replaced even when nothing gets
        // queued.
        worker.setDownloadListener(downloadListener);

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        url = toAbsoluteUrl(url);

        TextSortItem textSortItem = new TextSortItem(url, subDir, fileName, extension);
        textSortItem.setTag(tag);

        if (worker.load(textSortItem, forceStartup) == null) {
            return null;
        }

        return textSortItem.subDir;
    }

    public String downloadFile(String url, String dir, String fileName, Object tag, FileDownloader.DownloadListener2 downloadListener) {
        String extension = FileUtils.getExtension(url);
        return request(url, dir + "/", fileName, extension, false, tag, downloadListener);
    }

    public void cancel() {
        worker.cancel();
    }

}
