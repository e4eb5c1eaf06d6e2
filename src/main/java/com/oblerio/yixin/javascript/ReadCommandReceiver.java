/*
 * Receives page text through the bridge, splits it into paragraphs, drops label lines and hands
 * the list to the hosting Activity. action finds a declared method taking two Strings by name via
 * reflection. Any failure, including an unknown name, goes back to the page as resultCode -1 with
 * the exception message.
 */
package com.oblerio.yixin.javascript;

import android.text.TextUtils;

import com.oblerio.yixin.module.baidutts.OnWebContentListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadCommandReceiver extends CommandReceiver {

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
     * The text passes through JSON.stringify in the bridge, so line breaks and tabs arrive as the
     * two-character sequences backslash-n and backslash-t, which is what these replaces match. For
     * example, First backslash-n 来源：site backslash-n Second gives the paragraphs First and Second.
     */
    private void receiveDOMResult(String domContent, String callbackNane) {
        try {
            List<String> parseParagraphs = new ArrayList<String>();
            if (!TextUtils.isEmpty(domContent)) {
                domContent = domContent.replace("\\n", ReadJS.pSplitor);
                String[] paras = domContent.split(ReadJS.pSplitor);
                for (String line : paras) {
                    if (isThrowaway(line)) continue;
                    parseParagraphs.add(line.replace("\\t", "").trim());
                }
            }
            handleParsedSuccess(parseParagraphs);
        } catch (Exception e) {
            handleParsedFail(e.getMessage() + "");
        }
    }

    /**
     * A line is dropped when it is empty, or when it starts with one of the five labels followed
     * by an ASCII or a full-width colon, such as 下一篇：.
     */
    private boolean isThrowaway(String content) {
        if (TextUtils.isEmpty(content)) {
            return true;
        }
        boolean isThrowaway = false;
        String[] throwaways = new String[] {
                "来源",
                "转载",
                "原创",
                "下一篇",
                "上一篇"
        };
        String[] throwaways2 = new String[]{
                ":",
                "："
        };
        for (int i = 0; i< throwaways.length; i++) {
            String prefix = throwaways[i];
            for (int j = 0; j <throwaways2.length; j++) {
                String prefix2 = throwaways2[j];
                if (content.startsWith(prefix + prefix2)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Results reach the Activity only while it is still referenced, and the cast requires it to
     * implement OnWebContentListener.
     */
    private void handleParsedSuccess(List<String> parseParagraphs) {
        if (mActivity != null && mActivity.get() != null) {
            ((OnWebContentListener) mActivity.get()).onWebContentParsedSuccess(parseParagraphs);
        }
    }

    private void handleParsedFail(String message) {
        if (mActivity != null && mActivity.get() != null) {
            ((OnWebContentListener) mActivity.get()).onWebContentParsedFail(message);
        }
    }

}
