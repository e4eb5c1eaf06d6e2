/*
 * Handles webview commands from the page by dispatching by name, through reflection, to a declared
 * method that takes two Strings. A missing method or a thrown exception reaches the page as
 * resultCode -1 with the exception message.
 */
package com.oblerio.yixin.javascript;

import com.oblerio.yixin.common.utils.AppInfo;
import com.oblerio.yixin.core.persistence.WebViewLogPref;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WebViewCommandReceiver extends CommandReceiver {

    @Override
    public void action(String method, String param, String callbackName) {
        try {
            Method action = this.getClass().getDeclaredMethod(method, String.class, String.class);
            action.invoke(this, param, callbackName);
        } catch (Exception e) {
            Map<String, Object> map = new HashMap<String, Object>();
            super.handleCallbackResult(callbackName, -1, e.getMessage(), map);
        }
    }

    /**
     * WebView里页面需要保存的日志
     * @param log
     * @param callbackNane
     */
    private void saveLog(String log, final String callbackNane) {
        try {
            // The page's param is the log text itself. It is stored through WebViewLogPref, and no
            // callback is sent.
            WebViewLogPref.getInstance(mActivity.get()).addLog(log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * WebView里页面获取当前版本号
     * @param param
     * @param callbackNane
     */
    private int getAppVersion(String param, final String callbackNane) {
        try {
            // Dots are removed before parsing, so 2.3.1 gives 231. A version containing letters
            // fails to parse, and -1 is returned.
            String version = AppInfo.versionName.replace(".", "");
            int versionInt = Integer.parseInt(version);
            return versionInt;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

}
