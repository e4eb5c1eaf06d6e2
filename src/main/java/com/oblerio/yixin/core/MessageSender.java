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
     * Queues a download of filePath and returns its task id. Returns null when there is no worker,
     * the path is empty, or addTask rejects the item.
     */
    @Override
    public String request(String filePath, String remoteActionPath, String callbackUrl,
                   String contentType, boolean isDetach, Object param, FileDownloader.DownloadListener2 callback) {

        if (worker == null) return null;
        // The listener is replaced before the empty-path check, so even a rejected call changes
        // it.
        worker.setListener(callback);
        if (TextUtils.isEmpty(filePath)) return null;
        // Paths that are not http urls are taken as relative to the API base url.
        String src = ChatMessageUtils.isHttpUrl(filePath) ? filePath : (ApiEndpoints.getBaseUrl() + filePath);
        contentType = ChatMessageUtils.normalizeSuffix(contentType);
        TextSortItem item = new TextSortItem(src, remoteActionPath, callbackUrl, contentType);
        return worker.addTask(item, isDetach) == null ? null : item.taskId;
    }
}
