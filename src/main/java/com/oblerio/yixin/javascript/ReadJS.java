/*
 * Builds the javascript: URL that sends the page's getSpeedText() result to read:receiveDOMResult,
 * with no callback.
 */
package com.oblerio.yixin.javascript;

public class ReadJS {

    public static final String pSplitor = "@@@";
    /**
     * 取出dom中的文本内容
     */
    public static String getJSInjectMethod() {
        return "javascript:yugeMedicalBridge.invoke('read:receiveDOMResult',getSpeedText())";
    }

}
