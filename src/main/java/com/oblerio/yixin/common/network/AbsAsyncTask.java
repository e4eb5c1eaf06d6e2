package com.oblerio.yixin.common.network;

import android.content.Context;
import android.util.Pair;

import com.oblerio.yixin.common.okhttp.CustomHttpErrorCode;
import com.oblerio.yixin.common.okhttp.OkHttpClientWrapper;
import com.oblerio.yixin.common.okhttp.builder.RequestBuilder;
import com.oblerio.yixin.common.okhttp.callback.ResponseCallback;
import com.oblerio.yixin.common.okhttp.helper.CommonHeaders;

import java.util.List;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Base of the backend requests. execute(params) posts buildParams(params) to getUrl() through
 * OkHttpClientWrapper; the answer {"code": 0, "msg": "...", "data": ...} goes through parseData,
 * and the callback gets the code, the message and the parsed data on the main thread. An HTTP or
 * network failure reaches it as a negative code or the HTTP status, with null data. After a 401
 * whose token refresh succeeded the request is sent once more.
 */
public abstract class AbsAsyncTask<T> {

    protected Context context;
    private ResultCallback<T> callback;
    private String[] params;

    public AbsAsyncTask(Context context, ResultCallback<T> callback) {
        this.context = context;
        this.callback = callback;
    }

    protected abstract String getUrl();

    protected abstract TreeMap<String, String> buildParams(String... params);

    /**
     * Turns the envelope's data (an org.json value, or null) into what the callback gets.
     */
    protected abstract T parseData(int code, String msg, Object data);

    /**
     * Lets a request add files or fields of its own to the body.
     */
    protected RequestBuilder buildRequest(RequestBuilder builder) {
        return builder;
    }

    protected boolean isRunOnNewThread() {
        return false;
    }

    protected Pair parseSubResponse(List accountIds, String response) {
        return null;
    }

    public void execute(String... params) {
        this.params = params;
        send(false);
    }

    private void send(final boolean retried) {
        OkHttpClientWrapper wrapper = OkHttpClientWrapper.getInstance();
        wrapper.setContext(context.getApplicationContext());
        RequestBuilder builder = OkHttpClientWrapper.newRequestBuilder()
                .url(getUrl())
                .params(buildParams(params))
                .headers(CommonHeaders.getHeaders(context));
        builder = buildRequest(builder);
        wrapper.execute(builder.build(), new ResponseCallback() {
            private int code;
            private String msg;

            @Override
            public Object parseResponse(Response response, int retryCount) throws Exception {
                JSONObject body = new JSONObject(response.body().string());
                code = body.optInt("code");
                msg = body.optString("msg");
                return parseData(code, msg, body.opt("data"));
            }

            @Override
            public void onSuccess(Object data, Object tag, int retryCount) {
                deliver(code, msg, (T) data);
            }

            @Override
            public void onFailure(Call call, int code, Exception e, Object tag, int retryCount) {
                if (code == CustomHttpErrorCode.RETRY_REFRESH_TOKEN.getCode() && !retried) {
                    send(true);
                    return;
                }
                String msg = CustomHttpErrorCode.COMMON_HTTP_IO_ERROR.getDesc();
                for (CustomHttpErrorCode errorCode : CustomHttpErrorCode.values()) {
                    if (errorCode.getCode() == code && errorCode.getDesc().length() > 0) {
                        msg = errorCode.getDesc();
                    }
                }
                deliver(code, msg, null);
            }
        });
    }

    private void deliver(int code, String msg, T data) {
        if (callback != null) {
            callback.onResult(code, msg, data);
        }
    }
}
