/*
 * Base for command receivers. It holds the WebView and Activity set before a command runs and
 * sends results back to the page. Both handleCallbackResult forms wrap the result as resultCode,
 * errorMsg and data. They escape its JSON text and load a javascript: URL that calls the named
 * callback with it as a single-quoted string. The bridge callback from JSSDK then reads that
 * string with JSON.parse.
 */
package com.oblerio.yixin.javascript;

import android.app.Activity;

import com.tencent.smtt.sdk.WebView;

import java.lang.ref.SoftReference;
import java.util.Map;

import org.json.JSONObject;

public abstract class CommandReceiver implements ICommondResult{

    /**
     * The WebView is held softly; once it is cleared, results are dropped.
     */
    protected SoftReference<WebView> mWebReference;

    protected SoftReference<Activity> mActivity;

    public abstract void action(String method, String param, String callbackName);

    public void  setWebView(WebView webView) {
        mWebReference = new SoftReference<WebView>(webView);
    }

    public void setContext(Activity context) {
        mActivity = new SoftReference<Activity>(context);
    }

    /**
     * Escapes content so it can be placed inside a single-quoted javascript string.
     */
    protected static String escapeJsString(String content) {
        if (content == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again. For example, a'b becomes a\'b; doubling afterwards would give
        // a\\'b, which ends the string early.
        return content.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * ResultCode = 0 : succeed
     */
    @Override
    public void handleCallbackResult(String callbackName, int resultCode, String message, Map<String, Object> map) {
        final JSONObject result = new JSONObject();
        try {
            result.put("resultCode", resultCode);
            result.put("errorMsg", message);
            // In org.json, putting a null value removes the key, so a null map leaves data out of
            // the result.
            result.put("data", map != null ? new JSONObject(map) : null);
        } catch (Exception e) { }
        if (mWebReference != null && mWebReference.get() != null) {
            final WebView webView = mWebReference.get();
            // Posting runs loadUrl on the WebView's UI thread, since results may come from worker
            // threads such as the request thread in ServiceCommandReceiver.
            webView.post(new Runnable () {
                @Override
                public void run() {
                    webView.loadUrl("javascript:"+callbackName + "(\'" + escapeJsString(result.toString()) + "\')");
                }
            });
        }
    }

    @Override
    public void handleCallbackResult2(final String callbackName, int resultCode, String message, JSONObject data) {
        final JSONObject result = new JSONObject();
        try {
            result.put("resultCode", resultCode);
            result.put("errorMsg", message);
            result.put("data", data);
        } catch (Exception e) { }
        if (mWebReference != null && mWebReference.get() != null) {
            final WebView webView = mWebReference.get();
            webView.post(new Runnable () {
                @Override
                public void run() {
                    webView.loadUrl("javascript:"+callbackName + "(\'" + escapeJsString(result.toString()) + "\')");
                }
            });
        }
    }

}
