/*
 * A WebView from the X5 SDK set up for in-app pages. Its constructor, the form used when the view
 * is inflated from a layout, turns on JavaScript, DOM storage and databases, lays wide pages out
 * at full width and zooms them to fit, allows pinch zoom without the on-screen buttons, and lets a
 * secure page load some plain-HTTP content.
 */
package com.oblerio.yixin.common.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.tencent.smtt.sdk.WebView;

/**
 * 应用内网页使用的 WebView，打开脚本、本地存储和缩放
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // A wide viewport with overview mode lays the page out at its own width and then zooms out
        // so the whole width fits the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Compatibility mode lets a secure page load some insecure content, such as images, rather
        // than blocking all of it.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
