/*
 * WebView that never follows links itself: every URL it is asked to navigate to is handed to an
 * outside app through an ACTION_VIEW intent. The one-argument constructor also fills the view,
 * enables JavaScript, disables caching and web storage, appends an app identifier to the user
 * agent and renders in software. The XML constructors only install the link client and pass the
 * application context.
 */
package com.oblerio.yixin.common.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.oblerio.yixin.common.utils.CommonUtils;

/**
 * @Description: 外链交由外部浏览器打开的 WebView
 */
public class CustomWebView extends WebView {

    /**
     * Only this constructor applies the settings below. Views inflated from XML keep the WebView
     * defaults apart from link handling.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings({ "deprecation", "unused" })
    public CustomWebView(Context context) {
        super(context);

        this.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // 对链接做处理
        this.setWebViewClient(new ExternalUrlClient());

        WebSettings mWebSettings = this.getSettings();
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        mWebSettings.setJavaScriptEnabled(true); // 启用JavaScript
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebSettings.setAllowFileAccess(false); // 禁用访问文件
        mWebSettings.setDomStorageEnabled(false);
        mWebSettings.setDatabaseEnabled(false);
        mWebSettings.setAppCacheEnabled(false);

        // The identifier follows the existing user agent after a ";" separator. When no default
        // agent is reported, the identifier is used alone.
        String wvUserAgent = mWebSettings.getUserAgentString();
        if (TextUtils.isEmpty(wvUserAgent)) {
            mWebSettings.setUserAgentString(CommonUtils.getAppIdentifier(context));
        } else {
            mWebSettings.setUserAgentString(wvUserAgent + ";" + CommonUtils.getAppIdentifier(context));
        }

        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Disable hardware acceleration for the WebView.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
    };

    public CustomWebView(Context context, AttributeSet attrs) {
        // The application context is passed on, so getContext() in the link client is not an
        // Activity here; the NEW_TASK flag lets startActivity run from it.
        super(context.getApplicationContext(), attrs);
        this.setWebViewClient(new ExternalUrlClient());
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
        this.setWebViewClient(new ExternalUrlClient());
    }

    /**
     * 对于外链跳转至外部浏览器
     */
    public class ExternalUrlClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL that no app can handle, or that fails to launch, throws a RuntimeException
            // here, and that exception is dropped.
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CustomWebView.this.getContext().startActivity(intent);
            } catch (RuntimeException e) {
                // 防止崩溃,如:打开第三方app失败.
            }
            // Returning true stops the WebView from loading the URL itself, even when the launch
            // failed, so the page stays where it was.
            return true;
        }
    }
}
