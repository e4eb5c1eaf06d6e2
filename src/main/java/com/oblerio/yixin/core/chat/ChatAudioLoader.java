/*
 * Downloads a chat resource through the worker inherited from LooperWorkerTask.
 * loadResourceFromPath derives the file extension and a one-level sub-folder, then request
 * completes a relative URL against the static IM base address, wraps it in a TextSortItem and
 * hands it to worker.load. The caller gets the item's subDir back, or null when there is no
 * worker, the URL is empty or load returns null.
 */
package com.oblerio.yixin.core.chat;

import android.content.Context;
import android.text.TextUtils;

import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.task.FileDownloader;
import com.oblerio.yixin.common.task.ImageRequest2;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.core.model.TextSortItem;
import com.oblerio.yixin.core.request.LooperWorkerTask;

public class ChatAudioLoader extends LooperWorkerTask {

    public ChatAudioLoader(Context context, FileDownloader.DownloadListener2 listener) {
        super(context, listener);
    }

    @Override
    public String getThreadName() {
        // The worker thread is named after the StoragePaths.ecgDir value.
        return StoragePaths.ecgDir;
    }

    //不以http://或https://开头的相对路径补全为完整地址
    public String toFullUrl(String source) {
        return source.startsWith("http://") || source.startsWith("https://") ? source :
                URLConfig.Protocal.STATIC.getHttpIMBaseUrl() + source;
    }

    @Override
    protected String request(String imgUrl, String localPath, String localFulllName,
            String extensionName, boolean isPattern, Object tag,
            FileDownloader.DownloadListener2 downloadListener2) {
        if (worker == null) {
            return null;
        }

        // The listener is attached before the URL check, so it is replaced even when the call then
        // returns null.
        worker.setDownloadListener(downloadListener2);

        if (TextUtils.isEmpty(imgUrl)) {
            return null;
        }

        TextSortItem newItem = new TextSortItem(toFullUrl(imgUrl), localPath, localFulllName,
                extensionName);
        newItem.setTag(tag);

        ImageRequest2 ret = worker.load(newItem, isPattern);
        if (ret == null) {
            return null;
        }
        return newItem.subDir;
    }

    public String loadResourceFromPath(String sourceUrl, String path, String localFullName,
            Object tag, FileDownloader.DownloadListener2 downloadListener2) {
        String extensionName = FileUtils.getExtension(sourceUrl);
        // Every slash is removed so the item goes into a single sub-folder, e.g. "chat/voice/"
        // becomes "chatvoice/" and then "chatvoice/" with the trailing slash added back.
        path = path.replace("/", "");
        String subLocalPath = path + "/";
        return request(sourceUrl, subLocalPath, localFullName, extensionName, false, tag,
                downloadListener2);
    }

}
