/*
 * A ChatImageLoader whose thread is named after the received-GIF directory. sendTextMessage
 * converts the folder path to an original-image URL and loads it through loadResourceFromPath.
 */
package com.oblerio.yixin.core.chat;

import android.content.Context;

import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.task.FileDownloader.DownloadListener2;

/**
 * 使用独立下载线程的 ChatImageLoader
 */
public class TextChatSender extends ChatImageLoader {

    public TextChatSender(Context context, DownloadListener2 listener) {
        super(context, listener);
    }

    /**
     * 将地址转换为原图地址后加载资源，返回资源在本地的路径
     */
    public String sendTextMessage(String folderPath, String fileUrl, String extName, DownloadListener2 listener) {
        // The folderPath argument is the one converted; fileUrl is passed on unchanged as the
        // second argument, and the fourth argument is null.
        String url = ChatMessageUtils.toOriginalImageUrl(folderPath);
        return super.loadResourceFromPath(url, fileUrl, extName,null,listener);

    }

    @Override
    public String getThreadName() {
        return StoragePaths.receivedGifDir;
    }

}
