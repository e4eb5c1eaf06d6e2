package com.oblerio.yixin.common.okhttp;

import android.text.TextUtils;

import java.net.URL;

public class UrlProtocolUtils {

    private static String TAG = "HttpHelper";

    /**
     * Returns the scheme, e.g. "https", or an empty string for null, empty or malformed input.
     */
    public static String getProtocol(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        URL urlInfo = null;
        try {
            urlInfo = new URL(url);
        } catch (Exception e) {
        }
        if (urlInfo != null) {
            return urlInfo.getProtocol();
        }
        return "";
    }
}
