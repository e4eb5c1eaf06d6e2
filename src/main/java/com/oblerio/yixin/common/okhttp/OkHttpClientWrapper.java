/*
 * Holds one process-wide OkHttp client and turns its asynchronous results into ResponseCallback
 * and DownloadCallback events. execute queues a prepared HttpRequestTask; the callback checks and
 * parses the response, and any failure goes through handleFailure, which on a 401 from most
 * endpoints fetches a fresh token first and reports the outcome as a custom code. Every success,
 * failure and download event is handed to the shared TaskExecutor rather than run on the OkHttp
 * thread. The context used for token refresh must be set with setContext beforehand.
 */
package com.oblerio.yixin.common.okhttp;

import android.content.Context;
import android.text.TextUtils;

import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.network.ImTokenTask;
import com.oblerio.yixin.common.okhttp.builder.RequestBuilder;
import com.oblerio.yixin.common.okhttp.callback.DownloadCallback;
import com.oblerio.yixin.common.okhttp.callback.ResponseCallback;
import com.oblerio.yixin.common.okhttp.helper.CommonHeaders;
import com.oblerio.yixin.common.okhttp.helper.TaskExecutor;
import com.oblerio.yixin.common.okhttp.request.HttpRequestTask;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpClientWrapper {
    private static final String OKHTTP_TAG = "SingleOkHttpClient";

    /**
     * Chosen once, by the getInstance call that creates the singleton.
     */
    private OkHttpClient httpClient;
    /**
     * Only read by handleFailure when refreshing a token; it stays null until setContext is
     * called.
     */
    private Context context;

    private TaskExecutor taskExecutor;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built wrapper.
     */
    private volatile static OkHttpClientWrapper instance = null;

    public OkHttpClientWrapper(OkHttpClient httpClient) {
        if (httpClient == null) {
            this.httpClient = new OkHttpClient();
        } else {
            this.httpClient = httpClient;
        }
        taskExecutor = TaskExecutor.getInstance();
    }

    /**
     * When no client is given, builds one whose read and connect timeouts are both cacheTimeout
     * seconds; a supplied client is used unchanged and the timeout is ignored.
     */
    public OkHttpClientWrapper(OkHttpClient httpClient, long cacheTimeout) {
        if (httpClient == null) {
            this.httpClient = new OkHttpClient.Builder()
                    .readTimeout(cacheTimeout, TimeUnit.SECONDS).connectTimeout(cacheTimeout, TimeUnit.SECONDS).build();
        } else {
            this.httpClient = httpClient;
        }
        taskExecutor = TaskExecutor.getInstance();
    }

    /**
     *
     * @param client if null,use default okhttp client
     * @param cacheTimeout timeout in seconds applied to a newly built client, -1 to use the default client
     */
    public static OkHttpClientWrapper getInstance(OkHttpClient client, long cacheTimeout) {
        // Double-checked locking: the unsynchronized check skips the lock once the wrapper exists,
        // and the second check stops two threads that both saw null from each building a wrapper.
        // Only the arguments of the call that creates it count; e.g. getInstance(300) followed by
        // getInstance() returns the same 300-second client.
        if (instance == null) {
            synchronized (OkHttpClientWrapper.class) {
                if (instance == null) {
                    if (cacheTimeout == -1) {
                        instance = new OkHttpClientWrapper(client);
                    } else {
                        instance = new OkHttpClientWrapper(client, cacheTimeout);
                    }
                }
            }
        }
        return instance;
    }

    public void setContext(Context context){
        this.context = context;
    }

    /**
     * Passes -1, so if this call creates the singleton it gets a default OkHttpClient.
     */
    public static OkHttpClientWrapper getInstance() {
        return getInstance(-1);
    }

    public static OkHttpClientWrapper getInstance(long cacheTimeout) {
        return getInstance(null,cacheTimeout);
    }

    public Executor getExecutor() {
        return taskExecutor.getExecutor();
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public static RequestBuilder newRequestBuilder() {
        return new RequestBuilder();
    }

    /**
     * A null callback is replaced by ResponseCallback.DEFAULT, so the null checks in handleFailure
     * and deliverResult never stop delivery for requests sent from here. retryCount is read once
     * and passed unchanged to every callback method.
     */
    public void execute(final HttpRequestTask request, ResponseCallback callback) {
        final ResponseCallback safeCallback = callback == null ? ResponseCallback.DEFAULT : callback;
        final int retryCount = request.getRequestInfo().getRetryCount();
        request.getCall().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug(OKHTTP_TAG,"onFailure->"+"http request request = " + request.getRequestInfo().getDescription());
                Logger.logDebug(OKHTTP_TAG,"onFailure->"+"IOException = " + e.toString());
                handleFailure(call, CustomHttpErrorCode.COMMON_HTTP_IO_ERROR.getCode(), e, safeCallback, call.request().tag(), retryCount);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Logger.logDebug(OKHTTP_TAG,"http request request = " + request.getRequestInfo().getDescription());
                    Logger.logDebug(OKHTTP_TAG,"http request response = " + response);
                    Logger.logDebug(OKHTTP_TAG,"http request cost time = " + (response.receivedResponseAtMillis() - response.sentRequestAtMillis()));
                    // A call canceled while its response arrived is reported as
                    // REQUEST_IS_CANCELED (-996) instead of being parsed.
                    if (call.isCanceled()) {
                        handleFailure(call, CustomHttpErrorCode.REQUEST_IS_CANCELED.getCode(), new IOException("Canceled!"), safeCallback, call.request().tag(), retryCount);
                        return;
                    }

                    // The callback decides what counts as success; a rejection is reported with
                    // the real HTTP status, so a 401 here can start a token refresh in
                    // handleFailure.
                    if (!safeCallback.isSuccess(response, retryCount)) {
                        handleFailure(call, response.code(), new IOException("request failed , reponse's code is : " + response.code()), safeCallback, call.request().tag(), retryCount);
                        return;
                    }

                    Object result = safeCallback.parseResponse(response, retryCount);
                    deliverResult(result, safeCallback, call.request().tag(), retryCount);
                } catch (Exception e) {
                    // Parsing errors are also reported with the HTTP status, so a 401 response
                    // that fails to parse still reaches the refresh path.
                    handleFailure(call, response.code(), e, safeCallback, call.request().tag(), retryCount);
                } finally {
                    // Closing the body in finally releases it on every path, including the early
                    // returns above.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    /**
     * Builds a token request from the stored account id and saved secret plus the common headers
     * and runs it directly rather than through execute, so its own failures never re-enter
     * handleFailure. Returns null when an IOException is thrown.
     */
    private Response fetchToken(Context context) {
        String pwd = SessionStore.getAccountId(context);
        String savedSecret = SessionStore.getSavedSecret(context);
        RequestBuilder builder = newRequestBuilder();
        String url = URLConfig.getBaseUrl() + "/im/getToken";
        builder.params(ImTokenTask.buildLoginParams(
                context, pwd, savedSecret));
        builder.url(url);
        builder.headers(CommonHeaders.getHeaders(context));
        Response response = null;
        try {
            response = builder.build().execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Works out the code the callback sees, then delivers onFailure followed by onFinish on the
     * task executor. Only a 401 from an endpoint other than login, register or getToken triggers a
     * token fetch, which runs on the calling thread before delivery.
     */
    public void handleFailure(final Call call, int responseCode, final Exception e, final ResponseCallback callback, final Object tag, final int retryCount) {
        if (callback == null) {
            return;
        }

        int code = responseCode;
        // on 401 try to refresh the access token, except for the login/register/token endpoints themselves
        if (isRefreshableUrl(call.request().url().toString()) && isUnauthorized(code)) {
            // Maps the token response onto the reported code: HTTP 200 with a non-empty
            // data.access_token stores the token and gives RETRY_REFRESH_TOKEN (-997); 409, 401 or
            // 400 give RETRY_REFRESH_TOKEN_ERROR (-998); any other status gives
            // COMMON_HTTP_IO_ERROR (-999). A null response, a 200 without a token, or an exception
            // while reading the body leaves the code at 401.
            Response response = fetchToken(context);
            if (response != null) {
                try {
                    int tokenResponseCode = response.code();
                    if (tokenResponseCode == HttpURLConnection.HTTP_OK) {
                        JSONObject data = new JSONObject(response.body().string()).optJSONObject("data");
                        if (data != null) {
                            String accessToken = data.optString("access_token");
                            if (!TextUtils.isEmpty(accessToken)) {
                                SessionStore.setAccountPref(context, accessToken);
                                SessionStore.saveLastRefreshTime(context, data.optLong("expires_in"));
                                SessionStore.saveRefreshInterval(context, System.currentTimeMillis());
                                code = CustomHttpErrorCode.RETRY_REFRESH_TOKEN.getCode();
                            }
                        }
                    } else if (tokenResponseCode == HttpURLConnection.HTTP_CONFLICT ||
                            tokenResponseCode == HttpURLConnection.HTTP_UNAUTHORIZED ||
                            tokenResponseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                        code = CustomHttpErrorCode.RETRY_REFRESH_TOKEN_ERROR.getCode();
                    } else {
                        code = CustomHttpErrorCode.COMMON_HTTP_IO_ERROR.getCode();
                    }
                } catch (Exception ex) {
                }
            }
        }

        // Copied into a final local so the Runnable below can capture it.
        final int finalCode = code;
        taskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(call, finalCode, e, tag, retryCount);
                callback.onFinish(retryCount);
            }
        });
    }

    /**
     * Matches by path ending, so a 401 from these three endpoints is reported as is; an empty URL
     * is treated as not refreshable.
     */
    private boolean isRefreshableUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return !(url.endsWith("/im/login") || url.endsWith("/im/register") || url.endsWith("/im/getToken"));
    }

    /**
     * Runs onSuccess then onFinish in one task, so onFinish always follows the result.
     */
    public void deliverResult(final Object data, final ResponseCallback callback, final Object tag, final int retryCount) {
        if (callback == null) {
            return;
        }
        taskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(data, tag, retryCount);
                callback.onFinish(retryCount);
            }
        });
    }

    /**
     * 下载文件方法
     *
     * @param url
     * @param destFileDir
     * @param destFileName
     * @param forceDownload download again even if the file already exists
     * @param downloadCallback
     */
    public void downloadFile(final String url, final String destFileDir, String destFileName, boolean forceDownload, final DownloadCallback downloadCallback) {
        // The target directory is created before the existence check; when forceDownload is false
        // and the file exists, no request is made and success is reported with the existing file.
        final File file = new File(destFileDir, destFileName);
        FileUtils.createDir(destFileDir);
        if (forceDownload || !file.exists()) {
            final Request request = new Request.Builder().url(url).build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.logError(OKHTTP_TAG, e.toString());
                    notifyDownloadFailure(url, "下载失败", downloadCallback);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    InputStream inputStream = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;
                    try {
                        // An unsuccessful status returns before the output stream is opened, so an
                        // existing file is not overwritten; the finally block still closes the
                        // body.
                        if (!response.isSuccessful()) {
                            Logger.logError(OKHTTP_TAG, "download response code------>" + response.code());
                            notifyDownloadFailure(url, "下载失败:" + response.code(), downloadCallback);
                            return;
                        }
                        // OkHttp gives -1 here when the server sends no length, and that value is
                        // passed on as total.
                        long total = response.body().contentLength();
                        Logger.logError(OKHTTP_TAG, "total------>" + total);
                        long sum = 0;
                        inputStream = response.body().byteStream();
                        fos = new FileOutputStream(file);
                        // Reads up to 2048 bytes at a time and posts one progress event per read
                        // with the running sum, e.g. if each read fills the buffer, a 5000-byte
                        // body yields events at 2048, 4096 and 5000.
                        while ((len = inputStream.read(buf)) != -1) {
                            sum += len;
                            fos.write(buf, 0, len);
                            Logger.logError(OKHTTP_TAG, "current------>" + sum);
                            notifyProgress(url, total, sum, downloadCallback);
                        }
                        fos.flush();
                        //下载完成
                        notifyDownloadSuccess(url, file, downloadCallback);
                    } catch (IOException e) {
                        // An IOException while reading or writing deletes the partial file so a
                        // later non-forced call does not treat it as complete.
                        FileUtils.deleteFile(file);
                        Logger.logError(OKHTTP_TAG, e.toString());
                        notifyDownloadFailure(url, "下载失败:" + e.getMessage(), downloadCallback);
                    } finally {
                        try {
                            response.body().close();
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                            Logger.logError(OKHTTP_TAG, e.toString());
                        }

                    }
                }
            });
        } else {
            notifyDownloadSuccess(url, file, downloadCallback);
        }
    }

    /**
     * Like the two helpers below, skips a null callback and posts the event to the task executor
     * instead of calling it on the OkHttp thread.
     */
    private void notifyDownloadSuccess(final String url, final File file, final DownloadCallback downloadCallback) {
        if (downloadCallback != null) {
            taskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    downloadCallback.onSuccess(url, file);
                }
            });
        }
    }

    private void notifyDownloadFailure(final String url, final String errorMessage, final DownloadCallback downloadCallback) {
        if (downloadCallback != null) {
            taskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    downloadCallback.onFail(url, errorMessage);
                }
            });
        }
    }

    private void notifyProgress(final String url, final long total, final long current, final DownloadCallback downloadCallback) {
        if (downloadCallback != null) {
            taskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    downloadCallback.onProgressChanged(url, total, current);
                }
            });
        }
    }

    /**
     * Only HTTP 401 counts; custom codes such as -996 or -999 never match, so canceled and IO
     * failures skip the refresh.
     */
    private boolean isUnauthorized(int code) {
        return code == HttpURLConnection.HTTP_UNAUTHORIZED;
    }
}
