/*
 * Reuses ChatImageLoader's URL completion and download request unchanged; only the worker thread
 * name differs, taken from StoragePaths.chatVideoDir.
 */
package com.oblerio.yixin.core.chat;

import android.content.Context;

import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.task.FileDownloader;

public class ChatThumbLoader extends ChatImageLoader {

    public ChatThumbLoader(Context context, FileDownloader.DownloadListener2 listener) {
        super(context, listener);
    }

    @Override
    public String getThreadName() {
        return StoragePaths.chatVideoDir;
    }

}
