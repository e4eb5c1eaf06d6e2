/*
 * Exposes an entry point to page JavaScript that turns a "module:method" command into a call on a
 * command receiver. invoke drops commands that are empty or lack a colon. Otherwise, on the UI
 * thread, it checks the WebView's current URL with AppHelper.isTrustedUrl, parses the command,
 * binds this WebView and Activity, and executes it with the page's param and callback name.
 */
package com.oblerio.yixin.javascript;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.date.AppHelper;

public class AndroidNativeInvoker {

    private static final String TAG = "AndroidNativeInvoker";
    private WebView mWebView;
    private Activity mActivity;

    public AndroidNativeInvoker(Activity activity, WebView mWebView) {
        this.mWebView = mWebView;
        mActivity = activity;
    }

    @JavascriptInterface
    public void invoke(final String commondString, final String param, final String callbackName) {
        Logger.logDebug(TAG, "native, commond = " + commondString);
        Logger.logDebug(TAG, "native, param = " + param);
        if (!TextUtils.isEmpty(commondString) && commondString.contains(":")) {
            // JavascriptInterface calls arrive on a background thread, while getUrl and the
            // receivers' work expect the UI thread, so everything after the colon check runs
            // there.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String urlString = mWebView.getUrl();
                    if (!AppHelper.isTrustedUrl(mActivity, urlString)){
                        return;
                    }
                    Command command = CommandParser.parse(commondString);
                    if (command == null) {
                        return;
                    }
                    command.setWebView(mWebView);
                    command.setContext(mActivity);
                    command.excute(param, callbackName);
                }
            });
        }
    }
}
