package com.oblerio.yixin.common.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Steps of OkHttpClientWrapper.execute: isSuccess and parseResponse run on OkHttp's thread, the
 * others through TaskExecutor. By default an HTTP 2xx succeeds with the body as text.
 */
public abstract class ResponseCallback {

    public static final ResponseCallback DEFAULT = new ResponseCallback() {
    };

    public boolean isSuccess(Response response, int retryCount) {
        return response.isSuccessful();
    }

    public Object parseResponse(Response response, int retryCount) throws Exception {
        return response.body() == null ? null : response.body().string();
    }

    public void onSuccess(Object data, Object tag, int retryCount) {
    }

    public void onFailure(Call call, int code, Exception e, Object tag, int retryCount) {
    }

    public void onFinish(int retryCount) {
    }
}
