/*
 * Wraps a DownloadCallback: it starts a download through the shared OkHttpClientWrapper with
 * itself as the callback, optionally shows a non-cancelable horizontal ProgressDialog, and
 * forwards each success, failure and progress event to the caller's listener after updating or
 * dismissing the dialog. The listener and context are replaced on every download call, so one
 * instance tracks only its latest download.
 */
package com.oblerio.yixin.common.okhttp;

import android.app.ProgressDialog;
import android.content.Context;

import com.oblerio.yixin.common.okhttp.callback.DownloadCallback;

import java.io.File;

public class DownloadDialogCallback implements DownloadCallback {

    private Context context;
    private boolean showProgress;
    private ProgressDialog progressDialog;
    private DownloadCallback listener;

    public DownloadDialogCallback(Context context) {
        this(context, false);
    }

    public DownloadDialogCallback(Context context, boolean showProgress) {
        this.context = context;
        this.showProgress = showProgress;
    }

    public void setShowProgress(boolean showProgress){
        this.showProgress = showProgress;
    }

    public void download(Context context, String url, String destFileDir, String destFileName, DownloadCallback listener) {
        download(context, url, destFileDir, destFileName, false, listener);
    }

    /**
     * Asks for the wrapper with a 300-second timeout, which only takes effect if no shared
     * instance exists yet; the dialog is created after the request is queued.
     */
    public void download(Context context, String url, String destFileDir, String destFileName, boolean forceDownload, DownloadCallback listener) {
        this.listener = listener;
        this.context = context;
        OkHttpClientWrapper.getInstance(300).downloadFile(url, destFileDir, destFileName, forceDownload, this);
        if (showProgress) {
            showDialog();
        }
    }

    private boolean isDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Exceptions from dismiss are swallowed so the listener is still notified.
     */
    private void dismissDialog() {
        if (isDialogShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    private void showDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("下载中...");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onSuccess(String url, File file) {
        dismissDialog();
        if (listener != null) {
            listener.onSuccess(url, file);
        }
    }

    @Override
    public void onFail(String url, String errorMessage) {
        dismissDialog();
        if (listener != null) {
            listener.onFail(url, errorMessage);
        }
    }

    @Override
    public void onProgressChanged(String url, long total, long current) {
        if (isDialogShowing()) {
            // Converts bytes to a percentage of the dialog's max of 100, e.g. 512 of 2048 bytes
            // gives 25.
            progressDialog.setProgress((int) (current / (float) total * 100));
        }
        if (listener != null) {
            listener.onProgressChanged(url, total, current);
        }
    }
}
