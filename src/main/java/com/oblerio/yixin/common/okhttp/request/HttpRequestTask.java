/*
 * Pairs an OkHttp Call with its URL and retry count. The call can be handed to
 * OkHttpClientWrapper.execute to be enqueued, or run here synchronously.
 */
package com.oblerio.yixin.common.okhttp.request;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * One built call, to be enqueued by OkHttpClientWrapper.execute or run at once by execute().
 */
public class HttpRequestTask {

    private final Call call;
    private final RequestInfo requestInfo;

    public HttpRequestTask(Call call, RequestInfo requestInfo) {
        this.call = call;
        this.requestInfo = requestInfo;
    }

    public Call getCall() {
        return call;
    }

    public RequestInfo getRequestInfo() {
        return requestInfo;
    }

    /**
     * The call blocks the calling thread. An OkHttp Call can run only once, so this must not be
     * used on a call that has already been enqueued.
     */
    public Response execute() throws IOException {
        return call.execute();
    }

    public static class RequestInfo {
        private final String url;
        private final int retryCount;

        public RequestInfo(String url, int retryCount) {
            this.url = url;
            this.retryCount = retryCount;
        }

        public int getRetryCount() {
            return retryCount;
        }

        /**
         * Gives a readable "url = ..., retryCount = ..." text for logging.
         */
        public String getDescription() {
            return "url = " + url + ", retryCount = " + retryCount;
        }
    }
}
