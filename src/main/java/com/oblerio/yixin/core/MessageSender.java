package com.oblerio.yixin.core;

import android.content.Context;
import android.text.TextUtils;

import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.task.FileDownloader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.model.TextSortItem;
import com.oblerio.yixin.core.request.LooperWorkerTask;

public class MessageSender extends LooperWorkerTask {

    public MessageSender(Context ctx) {
        this(ctx, null);
    }

    public MessageSender(Context ctx, FileDownloader.DownloadListener2 callback) {
        super(ctx, callback);
    }

    @Override
    public String getThreadName() {
        return StoragePaths.medicalRecordDir;
    }


    /**
     * With isDetach, returns the local path of an already downloaded file (null when it is not
     * there yet). Otherwise queues the download and returns null; the result reaches the callback.
     * Returns null when there is no worker or the path is empty.
     */
    @Override
    public String request(String filePath, String remoteActionPath, String callbackUrl,
                   String contentType, boolean isDetach, Object param, FileDownloader.DownloadListener2 callback) {

        if (worker == null) return null;
        // The listener is replaced before the empty-path check, so even a rejected call changes
        // it.
        worker.setDownloadListener(callback);
        if (TextUtils.isEmpty(filePath)) return null;
        // Paths that are not http urls are taken as relative to the API base url.
        String src = ChatMessageUtils.isHttpUrl(filePath) ? filePath : (ApiEndpoints.getBaseUrl() + filePath);
        contentType = ChatMessageUtils.normalizeSuffix(contentType);
        TextSortItem item = new TextSortItem(src, remoteActionPath, callbackUrl, contentType);
        return worker.load(item, isDetach) == null ? null : item.subDir;
    }
}
