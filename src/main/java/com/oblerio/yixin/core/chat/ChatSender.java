/*
 * Download worker for chat resources. It extends LooperWorkerTask and names its thread after the
 * file storage directory. In request it turns a relative URL into an absolute one on the static IM
 * base URL, queues it on the worker, and reports the task's subDir as the local path.
 */
package com.oblerio.yixin.core.chat;

import android.content.Context;
import android.text.TextUtils;

import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.task.ImageRequest2;
import com.oblerio.yixin.common.task.FileDownloader.DownloadListener2;
import com.oblerio.yixin.core.model.TextSortItem;
import com.oblerio.yixin.core.request.LooperWorkerTask;

@SuppressWarnings("deprecation")
public class ChatSender extends LooperWorkerTask {

    public ChatSender(Context context, DownloadListener2 listener) {
        super(context, listener);
    }


    @Override
    public String getThreadName() {
        return StoragePaths.fileDir;
    }

    public boolean isCached(ImageRequest2 request) {
        return worker.isCached(request);
    }

    public String toAbsoluteUrl(String url) {
        String newUrl = url;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            newUrl = URLConfig.Protocal.STATIC.getHttpIMBaseUrl() + url;
        }
        return newUrl;
    }

    /**
     * 下载资源，成功时返回本地完整路径，否则返回 null
     */
    @Override
    public String request(String sourceUrl, String messageID, String fileName, String extName,
                          boolean showProgress, Object file, DownloadListener2 listener) {
        String path = null;

        // Returns null when there is no worker, the URL is empty, or load returns null. The
        // listener is set before loading so progress reaches this caller.
        if (null != worker) {
            worker.setDownloadListener(listener);

            if (!TextUtils.isEmpty(sourceUrl)) {
                String absoluteUrl = toAbsoluteUrl(sourceUrl);
                TextSortItem task = new TextSortItem(absoluteUrl, messageID, fileName, extName);
                if (worker.load(task, showProgress) != null) {
                    // The local path is read from the task's subDir only after load returns
                    // non-null.
                    path = task.subDir;
                }
            }
        }
        return path;
    }

}
