package com.oblerio.yixin.common.okhttp.callback;

import java.io.File;

/**
 * Events of OkHttpClientWrapper.downloadFile, each with the url that was asked for.
 */
public interface DownloadCallback {

    void onProgressChanged(String url, long total, long current);

    void onSuccess(String url, File file);

    void onFail(String url, String errorMessage);
}
