/*
 * Lets page JavaScript make backend HTTP calls and fetch an access token, reporting back through
 * the page callback, a loading dialog and toasts. callMWApi reads the request from the JSON param
 * and runs doHttpRequest on a new thread, guarded by a semaphore shared by every instance. That
 * worker reaches the UI only through mHandler messages. CommandParser gives each command a fresh
 * instance, so mLoading and mHandler belong to that one call.
 */
package com.oblerio.yixin.javascript;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.ImageLoadingDialog;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.okhttp.CustomHttpErrorCode;
import com.oblerio.yixin.common.okhttp.builder.RequestBuilder;
import com.oblerio.yixin.common.okhttp.OkHttpClientWrapper;
import com.oblerio.yixin.common.okhttp.helper.CommonHeaders;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.date.AppHelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCommandReceiver extends CommandReceiver {

    private static final String TAG = "ServiceCommandReceiver";

    /**
     * One permit shared by all instances, so at most one request runs at a time.
     */
    private static final Semaphore semaphore = new Semaphore(1, true);

    private static final int SHOW_LOADING = 1;
    private static final int HIDE_LOADING = 2;
    private static final int SHOW_TOAST = 3;

    /**
     * Created on the first SHOW_LOADING and reused by later show and hide messages.
     */
    ImageLoadingDialog mLoading;

    /**
     * The no-argument Handler binds to the constructing thread's Looper. Instances are built by
     * CommandParser.parse inside runOnUiThread, so messages are handled on the UI thread, where
     * dialogs and toasts must be shown.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages may arrive after the Activity has gone, so nothing is shown once it is
            // cleared or finishing.
            if (mActivity.get() == null || mActivity.get().isFinishing())
                return;
            if (msg.what == SHOW_LOADING) {
                if (mLoading == null) {
                    mLoading = ImageLoadingDialog.create(mActivity.get(), true);
                }
                mLoading.show();
            } else if (msg.what == HIDE_LOADING) {
                if (mLoading != null) {
                    mLoading.dismiss();
                }
            } else if (msg.what == SHOW_TOAST) {
                String m = (String) msg.obj;
                if (!TextUtils.isEmpty(m) && mActivity.get() != null) {
                    try {
                        ToastUtils.showBottom(mActivity.get(), m);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * "service:callMWApi" calls callMWApi(param, callback) through a declared two-String method;
     * an unknown name is reported as resultCode -1.
     */
    @Override
    public void action(String module, String param, final String callbackNane) {
        try {
            Method method = this.getClass().getDeclaredMethod(module, String.class, String.class);
            method.invoke(this, param, callbackNane);
        }
        catch (Exception e) {
            Map<String, Object> map = new HashMap<String, Object>();
            super.handleCallbackResult(callbackNane, -1, e.getMessage(), map);
        }
    }

    /**
     * Runs one request at a time on a worker thread; requests arriving while another runs are dropped.
     */
    private void callMWApi(String param, final String callbackNane) {
        try {
            // Missing keys give empty strings. A param that is not JSON is only printed, and the
            // page gets no callback.
            final JSONObject paramJson = new JSONObject(param);
            final String module = paramJson.optString("module");
            final String method = paramJson.optString("method");
            final String paramStr = paramJson.optString("data");

            final String remoteHost = paramJson.optString("remoteHost");
            final String remotePort = paramJson.optString("remoteHostPort");
            final String schema = paramJson.optString("schema");
            Logger.logDebug(TAG, "callMWApi, a request request exec");
            new Thread() {
                @Override
                public void run() {
                    // tryAcquire returns at once. Only the request holding the permit shows the
                    // dialog, and finally hides it and releases the permit even when the request
                    // throws.
                    if (semaphore.tryAcquire()) {
                        mHandler.sendEmptyMessage(SHOW_LOADING);
                        Logger.logDebug(TAG, "callMWApi, a request had exec");
                        try {
                            doHttpRequest(module, method, paramStr, callbackNane, remoteHost, remotePort, schema);
                        }
                        catch (Exception e) {}
                        finally {
                            mHandler.sendEmptyMessage(HIDE_LOADING);
                            semaphore.release();
                        }
                    }
                    else {
                        // Such a request never reaches the page callback.
                        mHandler.sendEmptyMessage(HIDE_LOADING);
                    }
                }
            }.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the fetched access token response to the javascript callback.
     */
    private void getAccessToken(String param, final String callbackNane) {
        BusinessLogic.fetchAccessToken(new ResultCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject responseObject) {
                // The token response goes to the page as raw JSON text through the one-argument
                // overload, without the resultCode wrapper. A failure sends nothing.
                handleCallbackResult(callbackNane, responseObject.toString());
            }

            @Override
            public void onFail(int errorCode, String message) {
            }
        });

    }

    private void doHttpRequest(final String module, final String method, String param, final String callbackNane,
                               String remoteHost, String remotePort, String schema) {
            // The three %s slots take module, method and the stored access token, in that order.
            String endpoint = URLConfig.Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/authorize/pagelet/partial/ajax/%s/%s.do?access_token=%s";
            if (TextUtils.isEmpty(schema)) schema = "http";
            if (!TextUtils.isEmpty(remoteHost)) {
                if (!TextUtils.isEmpty(remotePort)) {
                    endpoint = endpoint.replace(URLConfig.Protocal.DYNAMIC.getHttpsMBaseUrl(), schema+"://"+remoteHost+":"+remotePort);
                }
                else {
                    endpoint = endpoint.replace(URLConfig.Protocal.DYNAMIC.getHttpsMBaseUrl(), schema+"://"+remoteHost);
                }
            }
            String url = String.format(endpoint,
                    module, method, SessionStore.getAccountPref(YixinApplication.instance));
            // Only requests aimed at a page-supplied host are checked. A rejected one just
            // returns, so the page gets no callback.
            if (!TextUtils.isEmpty(remoteHost) && !AppHelper.isTrustedUrl(mActivity.get(), url)) {
                Logger.logError(TAG, "callMWApi, remote host rejected: " + remoteHost);
                return;
            }
            TreeMap<String, String> params = new TreeMap<String, String>();
            params.put("data", param);
        OkHttpClientWrapper.getInstance();
        try {
            RequestBuilder requestBuilder = (RequestBuilder) OkHttpClientWrapper.newRequestBuilder().url(url);
            Response response = ((RequestBuilder) requestBuilder
                    .headers(CommonHeaders.getHeaders(mActivity.get())))
                    .params(params)
                    .build().execute();
            Logger.logDebug("ServiceCommandReceiver", "response = " + response);
            String data = response.body().string();
            Logger.logDebug("ServiceCommandReceiver", "response data = " + data);
            // The body goes to the page before any status check, so the page sees error bodies
            // too. The checks below only choose toasts and log messages.
            handleCallbackResult(callbackNane, data);
            if (response.code() != 200) {
                // A 409 reply toasts the description of
                // CustomHttpErrorCode.RETRY_REFRESH_TOKEN_ERROR.
                if (response.code() == 409) {
                    mHandler.obtainMessage(SHOW_TOAST, CustomHttpErrorCode.RETRY_REFRESH_TOKEN_ERROR.getDesc()).sendToTarget();
                } else {
                    mHandler.obtainMessage(SHOW_TOAST, response.body().string()).sendToTarget();
                }
            } else {
                try {
                    // A 200 reply is read as JSON, and a status other than 200 inside it logs the
                    // cause field.
                    JSONObject jsonObject = new JSONObject(data);
                    int status = jsonObject.optInt("status");
                    if (status == 200) {
                        data = jsonObject.optString("result");
                        if (!TextUtils.isEmpty(data)) {

                        }
                    } else {
                        Logger.logError(TAG, "接口错误，" + jsonObject.optString("cause"));
                    }
                } catch (Exception e) {
                    Logger.logError(TAG, e.getMessage() + "");
                }
            }
        }
        catch (Exception e) {
            // Failures while building, executing or reading the request end here with a generic
            // IO-error toast.
            Logger.logError(TAG, e.getMessage() + "");
            mHandler.obtainMessage(SHOW_TOAST, CustomHttpErrorCode.COMMON_HTTP_IO_ERROR.getDesc()).sendToTarget();
        }

    }

    /**
     * Unlike the inherited handlers, this passes content as it is, escaped for a single-quoted JS
     * string and with no result wrapper.
     */
    public void handleCallbackResult(String callbackNane, final String content) {
        if (mWebReference != null && mWebReference.get() != null) {
            final WebView webView = mWebReference.get();
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + callbackNane + "('" + escapeJsString(content) + "')");
                }
            });
        }
    }

}
