/*
 * Pairs a command receiver with the method name to call on it, and forwards the WebView, the
 * Activity and the execution to that receiver. setCommandReceiver must be called before the other
 * setters or excute, because they all dereference the receiver.
 */
package com.oblerio.yixin.javascript;

import android.app.Activity;

import com.tencent.smtt.sdk.WebView;

public class Command {

    private String mMethodName;

    protected CommandReceiver mCommandReceiver;

    public void setCommandReceiver(CommandReceiver commandReceiver) {
        mCommandReceiver = commandReceiver;
    }

    public void setMethodName(String methodName) {
        mMethodName = methodName;
    }

    public void excute(String param, String callbackName) {
        mCommandReceiver.action(mMethodName, param, callbackName);
    }

    public void setWebView(WebView webView) {
        mCommandReceiver.setWebView(webView);
    }

    public void setContext(Activity context) {
        mCommandReceiver.setContext(context);
    }

}
