/*
 * Shows one web page inside an X5WebView and links it to native features of the app. onCreate
 * reads the title, URL and title-bar flags from the intent, then posts message 1 so that
 * initWebView runs on a later main-loop pass. initWebView attaches the page clients and starts
 * loadUrlWithNetworkCheck. Every load goes through loadUrl, which arms a timeout and rewrites the
 * URL with buildFinalUrl; the timeout timer and the page callbacks share the timedOut and
 * loadFailed flags to choose between the page and the error view. Native results reach the page by
 * loading "javascript:" URLs on the web view's thread.
 */
package com.oblerio.yixin.common;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.oblerio.yixin.R;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.chat.TransmitActivity;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.component.photoview.PhotoDraweeView;
import com.oblerio.yixin.common.okhttp.callback.DownloadCallback;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.webkit.X5WebView;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageFactory;
import com.oblerio.yixin.core.component.BottomBarListeners;
import com.oblerio.yixin.core.component.NetworkTimeoutView;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.AppPrivacyType;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.FileInfoModel;
import com.oblerio.yixin.core.model.JsonStringBean;
import com.oblerio.yixin.core.model.MissionData;
import com.oblerio.yixin.core.model.MissionDataType;
import com.oblerio.yixin.core.model.SharedContent;
import com.oblerio.yixin.core.model.SharedContentType;
import com.oblerio.yixin.core.model.SystemConfigEnum;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;
import com.oblerio.yixin.javascript.AndroidNativeInvoker;
import com.oblerio.yixin.javascript.JSSDK;
import com.oblerio.yixin.mission.MissionDataFactory;
import com.oblerio.yixin.mission.MissionTracker;
import com.oblerio.yixin.module.baidutts.BaiduTTSUtil;
import com.oblerio.yixin.module.baidutts.OnVisibilityChangedListener;
import com.oblerio.yixin.module.baidutts.OnWebContentListener;
import com.oblerio.yixin.module.baidutts.WebViewTTSTitleView;
import com.oblerio.yixin.share.ShareHelper;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnWebContentListener so that the results of parsing a page for speech come back
 * through onWebContentParsedSuccess and onWebContentParsedFail.
 */
public class CustomWebViewActivity extends ActivityBase
        implements OnWebContentListener {

    /**
     * Comment bar shown under article pages. updateBottomBar shows or hides it, and its send
     * button is rebound each time the keyboard opens or closes.
     */
    public BottomBarListeners bottomBar;
    /**
     * Package-private, like progressView and splashView, so ShowWebViewRunnable and
     * ZoomToSizeRunnable can reach it. It stays null until initWebView runs from the handler
     * message.
     */
    X5WebView webView;
    ImageView progressView;
    PhotoDraweeView splashView;
    /**
     * One shared MATCH_PARENT params object. It sizes both the full-screen video container and the
     * video view placed inside it.
     */
    private FrameLayout.LayoutParams fullScreenParams =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private FrameLayout customViewContainer;
    private TitleBar titleBar;
    private ViewGroup webContainer;
    /**
     * Non-null only while a page video is shown full screen. showCustomView and hideCustomView use
     * it as the "showing" flag.
     */
    private View customView;
    private IX5WebChromeClient.CustomViewCallback customViewCallback;
    private Activity activity;
    private Animation rotateAnimation;
    private NetworkTimeoutView errorView;
    /**
     * Five-second fallback for the access-token fetch. It is cancelled and set to null once done,
     * and a null value makes loadUrlWithNetworkCheck skip scheduling, because a cancelled Timer
     * cannot take new tasks.
     */
    private Timer slowNetworkTimer = new Timer();
    /**
     * Set only by the slow-network task. Once it is true, a late token success or failure returns
     * at once, so the page is not loaded a second time.
     */
    private boolean isSlowNetwork = false;
    /**
     * Set by the load-timeout task after it posts the error view. While it is true, onPageFinished
     * and onReceivedError ignore the late result, so the error screen stays up.
     */
    private boolean timedOut = false;
    /**
     * Set by onReceivedError. It stops onPageFinished from showing the page, and it stops
     * onProgressChanged from adding the speech button. loadUrl clears it together with timedOut
     * before each load.
     */
    private boolean loadFailed = false;
    /**
     * Title from the intent. When it is empty, the page's own title fills the bar through
     * setTitleIfEmpty.
     */
    private String title;
    private boolean showRightButton;
    private boolean showTitleBarAlways;
    private String pageArgument;
    private BottomMenuPopup bottomMenu;
    private LoadingDialog loadingDialog;
    /**
     * Records whether the open bottom menu got share data from the page. shareListener reads it
     * later to decide whether to broadcast a share result.
     */
    private boolean hasShareData = false;
    /**
     * When true, back goes through the web view history. When false, the page's onBackKeyClicked
     * handles back and the activity stays open.
     */
    private boolean useNativeBack = true;
    /**
     * Main-thread handler. Message 1 builds the web view unless the activity is finishing. The
     * timer tasks also post through it, so their UI work runs on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            if (msg.what == 1) {
                initWebView();
            }
        }
    };
    private WebViewTTSTitleView ttsTitleView;
    /**
     * URL of the last page that finished loading. It ends read-article tracking on the next page
     * and labels share events in shareListener.
     */
    private String readArticleUrl;
    private BroadcastReceiver dataReceiver;
    private LoadingDialog ttsLoadingDialog;
    /**
     * Count of multimedia uploads still pending in uploadMultimedia. uploadDone counts the
     * successful ones for the progress text.
     */
    int uploadTotal = 0;
    int uploadDone = 0;
    /**
     * Pending file-chooser callback from the page. Each path that settles it (cancel, album,
     * camera) passes a value or null and then drops it, so it fires at most once.
     */
    private ValueCallback<Uri> fileChooserCallback;
    /**
     * Load-timeout timer. cancelLoadTimeoutTimer sets it to null, and loadUrl creates a new one
     * when it is needed.
     */
    private Timer loadTimeoutTimer = new Timer();
    /**
     * Lets other code switch back handling between the web view history and the page's own
     * onBackKeyClicked script.
     */
    public void setUseNativeBack(boolean useNativeBack) {
        this.useNativeBack = useNativeBack;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both loading dialogs are cancelable, so the user can back out of a slow share, collect
        // or speech start.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_webview);
        activity = CustomWebViewActivity.this;
        splashView = (PhotoDraweeView) findViewById(R.id.activity_custom_webview_splash);
        loadingDialog = LoadingDialog.create(activity);
        loadingDialog.setCancelable(true);
        ttsLoadingDialog = LoadingDialog.create(activity, "");
        ttsLoadingDialog.setCancelable(true);
        Intent intent = getIntent();
        // The URL, the title and the two title-bar flags all come from intent extras. Both flags
        // default to true when missing.
        if (intent != null) {
            title = intent.getStringExtra("webview_custom_title");
            showRightButton = intent.getBooleanExtra("webview_is_show_titlebar_right_btn", true);
            showTitleBarAlways = intent.getBooleanExtra("webview_is_show_titlebar_always", true);
            pageArgument = intent.getStringExtra("webview_url");
            initTitleBar();
        }
        // Sets the hardware-acceleration window flag before the web view is created, which
        // X5WebView video and animation rely on.
        enableHardwareAccelerate();
        webContainer = (ViewGroup) findViewById(R.id.activity_custom_webview_container);
        initProgressView();
        // Posting rather than calling initWebView directly lets onCreate finish and the layout
        // attach before the web view is built.
        handler.sendEmptyMessage(1);
        // The download listener in initWebView uses this helper to fetch and open attachments.
        fileDownloader = new AttachmentHelper(activity);
        initBottomBar();
    }

    /**
     * Connects the comment bar's controls to this activity: comment taps, forward, collect
     * toggling and keyboard height changes.
     */
    private void initBottomBar() {
        bottomBar = new BottomBarListeners(activity);
        bottomBar.setCommentViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the comment count asks the page to scroll to its comments through
                // changePosition.
                notifyPositionChanged();
            }
        });
        bottomBar.setForwardViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward opens the same bottom menu as the title bar's more button. With null
                // share data, each item fetches the page info first.
                showBottomMenu(null);
            }
        });
        bottomBar.setOnArticleCollectedListener(new BottomBarListeners.ArticleCollectedListener() {
            @Override
            public void onArticleCollected(boolean isCollected, String collectId) {
                // Works as a toggle. An already collected article is uncollected with its stored
                // collect id; otherwise collectArticle adds it and stores the new id.
                if (isCollected) {
                    cancelCollect(collectId);
                } else {
                    collectArticle();
                }
            }
        });
        bottomBar.setOnKeyBoardHeightChangeListener(new BottomBarListeners.KeyBoardHeightChangeListener() {
            @Override
            public void onKeyboardHeightChanged(boolean isShow, boolean isPortrait, final int keyBoardHeight, final String eventName) {
                // Reports the keyboard height to the page plus 28, for example 600 becomes "628",
                // so page content can move above the native input.
                notifyKeyboardHeight(isShow, keyBoardHeight + 28);
                // When the keyboard closes, send is bound to the page-supplied event name. While
                // it is open, send uses SendClickListener, which sends no event name.
                if (!isShow) {
                    bindSendListener(eventName);
                } else {
                    bottomBar.setSendViewOnClickListener(new SendClickListener());
                }
            }

            @Override
            public void onKeyboardClosed() {
                // Clears the comment input after the keyboard closes, but only on site article
                // URLs, where the bar is in use.
                if (bottomBar != null && AppHelper.isSiteArticleUrl(webView.getUrl())) {
                    bottomBar.resetInput();
                }
            }
        });
    }

    /**
     * Binds send to post the typed comment with eventName's fields. An empty comment shows a toast
     * instead of calling the page.
     */
    private void bindSendListener(final String eventName) {
        bottomBar.setSendViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = bottomBar.submitComment();
                if (!TextUtils.isEmpty(comment)) {
                    sendDataToJs(eventName, comment);
                } else {
                    ToastUtils.showBottom(activity, "");
                }
            }
        });
    }

    /**
     * Builds {"resultCode":0,"errorMsg":"","data":{...}} for the page's submitData function. The
     * data object holds eventName's fields plus "content", so eventName {"id":"7"} with comment
     * "hi" gives data {"id":"7","content":"hi"}. If eventName is not valid JSON, the exception is
     * raised before anything is put, so the page receives "{}".
     */
    private void sendDataToJs(String eventName, final String comment) {
        final JSONObject result = new JSONObject();
        try {
            JSONObject data;
            if (TextUtils.isEmpty(eventName)) {
                data = new JSONObject();
            } else {
                data = new JSONObject(eventName);
            }
            result.put("resultCode", 0);
            result.put("errorMsg", "");
            data.put("content", comment);
            result.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The JSON is handed over as a single-quoted string literal, so escaping is needed to keep
        // quotes in the comment from ending the literal.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:submitData('" + escapeForJs(result.toString()) + "')");
            }
        });
    }

    // Escapes text so it can be placed inside a single-quoted JavaScript string literal.
    private static String escapeForJs(String text) {
        // Backslashes must be doubled first. Otherwise the backslashes added for quotes would be
        // doubled again. For example a'b\ becomes a\'b\\.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Calls the page's changePosition with an empty data object. The call itself is the signal.
     */
    private void notifyPositionChanged() {
        final JSONObject result = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            result.put("resultCode", 0);
            result.put("errorMsg", "");
            result.put("data", data);
        } catch (Exception e) {
        }

        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:changePosition('" + result.toString() + "')");
            }
        });
    }

    /**
     * Sends height as a string and isShowKeyboardByNative as a boolean to the page's
     * getkeyBoardHeight.
     */
    private void notifyKeyboardHeight(boolean isShow, int keyBoardHeight) {
        final JSONObject result = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            result.put("resultCode", 0);
            result.put("errorMsg", "");
            data.put("height", "" + keyBoardHeight);
            data.put("isShowKeyboardByNative", isShow);
            result.put("data", data);
        } catch (Exception e) {
        }

        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:getkeyBoardHeight('" + result.toString() + "')");
            }
        });
    }

    /**
     * Updates the bar from page values. isPortrait controls the comment area and its count,
     * isAndroid controls the collect button, and a hint is applied only when not empty, so an
     * empty one keeps the old hint. handleBackPressed calls this with every flag false to hide the
     * bar after going back.
     */
    public void updateBottomBar(boolean needShow, String commentCount, boolean needCollect, String collectId, boolean needForward, boolean isPortrait, boolean isAndroid, String hint) {
        if (needShow) {
            bottomBar.setBottomBarVisibility(View.VISIBLE);
            bottomBar.setCommentVisibility(isPortrait ? View.VISIBLE : View.GONE);
            bottomBar.setCollectVisibility(isAndroid ? View.VISIBLE : View.GONE);
            bottomBar.setForwardVisibility(needForward ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(hint)) {
                bottomBar.setCommentHint(hint);
            }
            if (isPortrait) {
                setBottomBarText(commentCount);
            }
            if (isAndroid) {
                bottomBar.setCollected(needCollect, collectId);
            }
        } else {
            bottomBar.setBottomBarVisibility(View.GONE);
        }
    }

    public void setBottomBarText(String commentCount) {
        bottomBar.setCommentCount(commentCount);
    }

    private void enableHardwareAccelerate() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    /**
     * Builds the web view and its clients, then starts the first load. The clients must be set
     * before loadUrlWithNetworkCheck so the first page's callbacks are caught. The data receiver
     * is registered first so page data broadcasts are not missed.
     */
    private void initWebView() {
        registerDataReceiver();
        webView = new X5WebView(this, null);
        // Exposes AndroidNativeInvoker to page scripts as window.androidNativeInvoker. JavaScript
        // is enabled on the next line so the page can call it.
        webView.addJavascriptInterface(new AndroidNativeInvoker(activity, webView), "androidNativeInvoker");
        webView.getSettings().setJavaScriptEnabled(true);
        webContainer.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.logDebug("CustomWebViewActivity", "onPageFinished excute " + url);
                // Returning here keeps the error view in place when a timed-out or failed load
                // finishes late.
                if (timedOut || loadFailed) {
                    return;
                }
                updateMissionTracking(view, url);
                Logger.logDebug("CustomWebViewActivity", "content width = " + webView.getContentWidth() + ". height = " + webView.getContentHeight());
                hideProgressAnimation();
                // Cancelling here stops the timeout from replacing a finished page with the error
                // view.
                cancelLoadTimeoutTimer();
                webView.setVisibility(View.VISIBLE);
                if (needsNetworkCheck(url)) {
                    webView.loadUrl(JSSDK.getJSInjectMethod());
                }
                updateTitleBarMode(getShowTitleFlag());
                updateShareButton(getShowShareFlag());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.logDebug("CustomWebViewActivity", "shouldOverrideUrlLoading excute" + url);
                if (url.startsWith("")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.showBottom(activity, "未找到拨号程序");
                    }
                } else if (!isSpecialScheme(url)) {
                    loadUrl(url, true, false);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                removeTtsButton();
                if (ttsTitleView != null) {
                    ttsTitleView.getRootView().setVisibility(View.GONE);
                    ttsTitleView.onDestroy();
                    ttsTitleView = null;
                }
            }

            // Ends read-article tracking for the previous URL when the new URL is a tracked key,
            // then starts tracking for the new URL if it is tracked. Mission data falls back to a
            // freshly created read-article record when BusinessLogic has none.
            private void updateMissionTracking(WebView view, String url) {
                if (!TextUtils.isEmpty(readArticleUrl) && MissionTracker.INSTANCE.containsTrackedKey(url)) {
                    MissionData missionData = BusinessLogic.getMissionDataByType(MissionDataType.READ_ARTICAL);
                    MissionTracker.INSTANCE.markEnd(readArticleUrl, missionData);
                }
                readArticleUrl = url;
                MissionData missionData = BusinessLogic.getMissionDataByType(MissionDataType.READ_ARTICAL);
                if (missionData == null) {
                    missionData = MissionDataFactory.createReadArticleData(null);
                }
                if (MissionTracker.INSTANCE.containsTrackedKey(url)) {
                    MissionTracker.INSTANCE.markStart(url, missionData);
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (timedOut) {
                    return;
                }
                loadFailed = true;
                Logger.logDebug("CustomWebViewActivity", "onReceivedError excute");
                cancelLoadTimeoutTimer();
                showErrorView();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                setTitleIfEmpty(title);
            }

            @Override
            public void onPermissionRequest(final PermissionRequest permissionRequest) {
                Uri origin = permissionRequest.getOrigin();
                String originText = origin != null ? origin.toString() : "";
                if (!TextUtils.isEmpty(originText) && needsNetworkCheck(originText)) {
                    permissionRequest.grant(permissionRequest.getResources());
                    return;
                }
                CustomAlertDialog.showConfirmDialogCancelable(
                        activity,
                        "",
                        "是否允许 " + originText + " 使用摄像头或麦克风？",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                permissionRequest.grant(permissionRequest.getResources());
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                permissionRequest.deny();
                            }
                        },
                        false
                );
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                if (fileChooserCallback != null) {
                    fileChooserCallback.onReceiveValue(null);
                }
                fileChooserCallback = callback;
                PhotoPickerDialog.getInstance(activity)
                        .setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (fileChooserCallback != null) {
                                    fileChooserCallback.onReceiveValue(null);
                                    fileChooserCallback = null;
                                }
                            }
                        })
                        .show2();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {

                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                if (newProgress == 100) {
                    if (AppHelper.isNewsUrl(activity, webView.getUrl()) && !loadFailed) {
                        showTtsButton(null, "0", "5");
                    } else {
                        removeTtsButton();
                    }
                }
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult jsResult) {
                CustomAlertDialog.showConfirmDialogCancelable(
                        activity,
                        "",
                        message,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                jsResult.confirm();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                jsResult.cancel();
                            }
                        },
                        false
                );
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult jsResult) {
                CustomAlertDialog.showDialogWithCancelable(
                        activity,
                        "",
                        message,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                jsResult.confirm();
                            }
                        },
                        false
                );
                return true;
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                showCustomView(view, customViewCallback);
            }

            @Override
            public View getVideoLoadingProgressView() {
                FrameLayout frameLayout = new FrameLayout(CustomWebViewActivity.this);
                frameLayout.setLayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                );
                return frameLayout;
            }
        });

        // The first load goes through the network check, which may wait for an access-token
        // refresh before loading.
        loadUrlWithNetworkCheck(pageArgument);
        resetBridge();
        // Downloads are handled in the app: storage permissions are asked for first. On success
        // the file is opened and the activity closes. On failure a toast shows and the activity
        // also closes. A denied permission only shows a toast.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                PermissionsUtil.requestPermissions(activity, "存储权限使用说明", "示例应用想使用手机的存储权限，用于文件存储功能",
                        new PermissionCallback() {
                            @Override
                            public void permissionGranted(String[] permissions) {
                                fileDownloader.download(url, FileUtils.getDownloadFileName(url), new DownloadCallback() {
                                    @Override
                                    public void onProgressChanged(String key, long total, long read) {
                                    }

                                    @Override
                                    public void onSuccess(String key, File file) {
                                        ToastUtils.showBottom(activity, "");
                                        fileDownloader.openFile(key, file.getAbsolutePath(), FileUtils.getExtension(key));
                                        finish();
                                    }

                                    @Override
                                    public void onFail(String key, String errMsg) {
                                        ToastUtils.showBottom(activity, "");
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void permissionDenied(String[] permissions) {
                                ToastUtils.showBottom(activity, "");
                            }
                        },
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
            }
        });
        // Touching the page clears the comment input on site article URLs. Returning false still
        // lets the web view handle the touch.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (bottomBar != null && AppHelper.isSiteArticleUrl(webView.getUrl())) {
                    bottomBar.resetInput();
                }
                return false;
            }
        });
        Logger.logDebug("CustomWebViewActivity", "is tencent x5 kernel = " + QbSdk.canLoadVideo(activity));
    }

    /**
     * -1 means the URL has no yg_showTitle flag: the bar is hidden only if the intent did not ask
     * for it to show always, and is otherwise left as it is. 0 hides the bar and 1 shows it.
     */
    public void updateTitleBarMode(int mode) {
        if (mode == -1) {
            if (!showTitleBarAlways) {
                titleBar.setBarVisibility(View.GONE);
            }
        } else if (mode == 0) {
            titleBar.setBarVisibility(View.GONE);
        } else if (mode == 1) {
            titleBar.setBarVisibility(View.VISIBLE);
        }
    }

    /**
     * Same three-way rule as the title bar. -1 falls back to the intent's right-button flag, 0
     * hides the more icon, and 1 shows it with the more drawable.
     */
    private void updateShareButton(int mode) {
        if (mode == -1) {
            if (!showRightButton) {
                titleBar.setRightIconVisible(false);
            } else {
                titleBar.setRightIconVisible(true);
                titleBar.setRightIcon(getResources().getDrawable(R.drawable.ic_activity_custom_web_view_more));
            }
        } else if (mode == 0) {
            titleBar.setRightIconVisible(false);
        } else if (mode == 1) {
            titleBar.setRightIconVisible(true);
            titleBar.setRightIcon(getResources().getDrawable(R.drawable.ic_activity_custom_web_view_more));
        }
    }

    /**
     * A linear interpolator keeps the loading spinner turning at a steady speed instead of easing
     * at each turn.
     */
    private void initProgressView() {
        progressView = (ImageView) findViewById(R.id.activity_custom_webview_progressBar);
        rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate_loading);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * Prepares for a new load: hides any error view, shows the web view, restores the title bar,
     * and starts the spinner. showProgressAnimation makes the spinner visible again after the line
     * that hides it.
     */
    private void showWebView() {
        if (errorView != null) {
            errorView.setLayoutVisibility(View.GONE);
        }
        webView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        refreshTitleBar();
        showProgressAnimation();
    }

    /**
     * Replaces the page with the network error view and stops the load. The view is created once
     * and reused. Refresh reloads the current URL with reload set, which clears caches and syncs
     * cookies again. The network button opens a popup when no network is connected, and the
     * slow-network help screen otherwise.
     */
    private void showErrorView() {
        webView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        webView.stopLoading();
        hideProgressAnimation();
        if (errorView == null) {
            errorView = new NetworkTimeoutView(activity);
        }
        errorView.setLayoutVisibility(View.VISIBLE);
        errorView.updateNetworkState();
        errorView.setRefreshBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(webView.getUrl(), true, true);
                webView.setVisibility(View.GONE);
            }
        });
        errorView.setCheckPhoneNetworkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ActivityUtils.isActivityExist(activity)) {
                    return;
                }
                if (!NetworkUtils.isAnyNetworkConnected(activity)) {
                    errorView.showOpenNetworkPopup();
                } else {
                    activity.startActivity(new Intent(activity, NetWorkSlowSolutionActivity.class));
                }
            }
        });
    }

    /**
     * Cancels and purges the slow-network timer, then sets it to null. Later calls do nothing, and
     * any failure is swallowed.
     */
    private void cancelSlowNetworkTimer() {
        try {
            if (slowNetworkTimer != null) {
                slowNetworkTimer.cancel();
                slowNetworkTimer.purge();
                slowNetworkTimer = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Cancels and sets the load timer to null. loadUrl creates a new Timer, because a cancelled
     * one throws if asked to schedule again.
     */
    private void cancelLoadTimeoutTimer() {
        try {
            if (loadTimeoutTimer != null) {
                loadTimeoutTimer.cancel();
                loadTimeoutTimer.purge();
                loadTimeoutTimer = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * True when either the account id or the account pref in SessionStore is empty.
     */
    private boolean isUserInfoMissing() {
        return TextUtils.isEmpty(SessionStore.getAccountId(activity)) || TextUtils.isEmpty(SessionStore.getAccountPref(activity));
    }

    /**
     * Chooses among three load paths. Without user info, the URL loads at once. For a trusted URL
     * whose token refresh is due, the token fetch races a 5000 ms timer, and whichever ends first
     * loads the page once. In every other case the page loads at once, and the token is refreshed
     * in the background with its result ignored.
     */
    private void loadUrlWithNetworkCheck(final String url) {
        if (isUserInfoMissing()) {
            loadUrl(url, true, false);
        } else {
            if (needsNetworkCheck(url) && SessionStore.isRefreshDue(activity)) {
                if (slowNetworkTimer != null) {
                    // The timer task runs on the Timer thread, so the flag, toast and load are
                    // posted to the main thread through handler.
                    slowNetworkTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    isSlowNetwork = true;
                                    ToastUtils.showBottom(activity, "当前网络速度较慢！");
                                    loadUrl(url, true, false);
                                }
                            });
                        }
                    }, 5 * 1000);
                }

                BusinessLogic.fetchAccessToken(new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleResult((JSONObject) obj);
                    }

                    public void handleResult(JSONObject response) {
                        // The timer got there first and has already loaded the page, so this
                        // result is dropped.
                        if (isSlowNetwork) {
                            return;
                        }
                        // Token arrived in time: the page loads with the spinner and timeout, and
                        // the slow-network fallback is cancelled.
                        loadUrl(url, true, false);
                        cancelSlowNetworkTimer();

                    }

                    @Override
                    public void onFail(int err, String errMsg) {
                        if (isSlowNetwork) {
                            return;
                        }
                        // On failure the page still loads, but with showProgress false, so no load
                        // timeout is armed.
                        ToastUtils.showBottom(activity, "errCode = " + err + ", errMsg = " + errMsg);
                        loadUrl(url, false, false);
                        cancelSlowNetworkTimer();
                    }
                });
            } else {
                loadUrl(url, true, false);
                BusinessLogic.fetchAccessToken(new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleResult((JSONObject) obj);
                    }

                    public void handleResult(JSONObject response) {

                    }

                    @Override
                    public void onFail(int err, String errMsg) {

                    }
                });
            }
        }
    }

    /**
     * Arms a timeout only when progress is wanted and the web view has no back history, so only
     * the first page can time out. For example, an unknown network type gives 45,000 ms. When the
     * timeout fires, it posts the error view and sets timedOut. Both flags are reset before
     * loading, and reload refreshes the current page instead of loading finalUrl.
     */
    private void loadUrl(String url, boolean showProgress, boolean reload) {
        Logger.logDebug("CustomWebViewActivity", "mWebView.canGoBack() = " + webView.canGoBack());
        if (showProgress && !webView.canGoBack()) {
            long timeoutDuration = getTimeoutDuration();
            Logger.logDebug("CustomWebViewActivity", "time out duration = " + timeoutDuration);
            if (loadTimeoutTimer == null) {
                loadTimeoutTimer = new Timer();
            }
            loadTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    Logger.logDebug("CustomWebViewActivity", "time out excute");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showErrorView();
                        }
                    });
                    // Set from the Timer thread after posting, so onPageFinished and
                    // onReceivedError on the main thread ignore the now stale load.
                    timedOut = true;
                }
            }, timeoutDuration);
        }

        loadFailed = false;
        timedOut = false;
        showWebView();
        // buildFinalUrl may also sync cookies for trusted hosts. An empty input gives null and
        // returns here, after the web view and spinner are already shown.
        String finalUrl = buildFinalUrl(url);
        if (TextUtils.isEmpty(finalUrl)) {
            return;
        }
        // A reload clears both web caches and syncs cookies again for trusted URLs before
        // reloading, so the retried page gets fresh session and token cookies.
        if (reload) {
            clearWebCache();
            AppHelper.clearWebCache(activity);
            if (needsNetworkCheck(finalUrl)) {
                syncCookies(finalUrl);
            }
            webView.reload();
        } else {
            webView.loadUrl(finalUrl);
        }
    }

    private boolean isSpecialScheme(String url) {
        return url.startsWith("") || url.startsWith("alipays:");
    }

    /**
     * Enables cookies and writes a sessionId cookie from the intent extra. When the extra is
     * missing, the value is left empty. A token cookie holding SessionStore's account pref
     * follows; both are scoped to path "/". CookieSyncManager then flushes them. Any failure is
     * only printed.
     */
    private void syncCookies(String url) {
        try {
            CookieManager.getInstance().setAcceptCookie(true);
            String sessionId = getIntent().getStringExtra("sessionId");
            if (!TextUtils.isEmpty(sessionId)) {
                CookieManager.getInstance().setCookie(url, "sessionId=" + sessionId + ";path=/");
            } else {
                CookieManager.getInstance().setCookie(url, "sessionId=;path=/");
            }
            if (url.contains("")) {
                CookieManager.getInstance().setCookie(url, "access_recruitment_h5_token=" + SessionStore.getAccountPref(activity) + ";path=/");
            } else {
                CookieManager.getInstance().setCookie(url, "access_token=" + SessionStore.getAccountPref(activity) + ";path=/");
            }
            CookieSyncManager.createInstance(activity);
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the title bar and binds back and more. More starts with null share data, so menu
     * items fetch the page info when used.
     */
    private void initTitleBar() {
        titleBar = new TitleBar(activity);
        refreshTitleBar();
        setBackButtonListener();
        setMoreButtonListener(null);
    }

    /**
     * Shows the bar with the intent title, aligned left. showWebView calls it on each load so the
     * bar returns after a page hid it.
     */
    private void refreshTitleBar() {
        titleBar.setBarVisibility(View.VISIBLE);
        titleBar.setTitle(title);
        titleBar.alignTitleLeft();
    }

    /**
     * Synchronized with removeTtsButton, and always removes first, so the title bar holds at most
     * one speech button; the fixed view id is how it is found again. The button sits left of the
     * more-button layout with a right margin of common_size_50. Empty or null content waits for a
     * tap; given content starts reading at once.
     */
    public synchronized void showTtsButton(final List<String> parsedContent, final String speaker, final String speed) {
        removeTtsButton();
        ImageView ttsButton = new ImageView(activity);
        ttsButton.setId(R.id.clinic_banner_container_root);
        ttsButton.setImageResource(R.drawable.ic_webview_tts_title_bar_tts);
        RelativeLayout.LayoutParams mainParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainParam.addRule(RelativeLayout.CENTER_VERTICAL);
        mainParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mainParam.rightMargin = activity.getResources().getDimensionPixelSize(com.oblerio.yixin.common.R.dimen.common_size_50);
        mainParam.addRule(RelativeLayout.LEFT_OF, R.id.view_title_bar_right_iv_btn_layout);
        titleBar.getRootLayout().addView(ttsButton, mainParam);
        if (parsedContent == null || parsedContent.isEmpty()) {
            ttsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startTts(parsedContent, speaker, speed);
                }
            });
        } else {
            startTts(parsedContent, speaker, speed);
        }
    }

    /**
     * Creates the speech title view only once per page, then initializes it and sets speaker and
     * speed on every call. The loading dialog appears only for null content, not for an empty
     * list. When init succeeds, missing content is fetched from the page info, and given content
     * goes straight to the view.
     */
    public void startTts(final List<String> parsedContent, String speaker, String speed) {
        if (ttsTitleView == null) {
            ttsTitleView = new WebViewTTSTitleView(activity, webView, new WebViewTTSTitleView.TTSExtendCallback() {
                @Override
                public void onInitSuccess() {
                    if (parsedContent == null || parsedContent.isEmpty()) {
                        BusinessLogic.fetchWebPageInfo(webView.getUrl(), new ResultCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                handleParsedContent((JsonStringBean) obj);
                            }

                            // Builds the reading list: part1 first, then part5 cut into at most
                            // 100 pieces, each trimmed. Any exception becomes a parse failure with
                            // the exception message.
                            public void handleParsedContent(JsonStringBean bean) {
                                try {
                                    String content = bean.getPart5();
                                    List<String> textList = new ArrayList<>();
                                    textList.add(bean.getPart1());
                                    if (!TextUtils.isEmpty(content)) {
                                        String[] array = content.replace("", "@@@").split("", 100);
                                        for (String part : array) {
                                            if (shouldSkipText(part)) {
                                                continue;
                                            }
                                            textList.add(part.replace("", "").trim());
                                        }
                                    }
                                    onWebContentParsedSuccess(textList);
                                } catch (Exception e) {
                                    onWebContentParsedFail("" + e.getMessage());
                                }
                            }

                            @Override
                            public void onFail(int err, String errMsg) {
                                onWebContentParsedFail("" + errMsg);
                            }
                        });
                    } else {
                        if (ttsTitleView != null) {
                            ttsTitleView.onWebcontentParsed(parsedContent);
                        }
                    }
                }

                @Override
                public void onInitFailed(String err, String errMsg) {
                    ttsLoadingDialog.dismiss();
                }

                @Override
                public void onSpeechStart(String sentence) {

                }

                @Override
                public void onSpeechFinish(String sentence) {

                }

                @Override
                public void onSpeechAllStart() {
                    Logger.logDebug("CustomWebViewActivity", "onSpeechAllStart");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread. It cross-fades from the title bar to the
                            // speech view, then hides the title bar and switches to the play state
                            // once the speech view is visible, and closes the loading dialog.
                            BaiduTTSUtil.hideFirstViewAndShowSecondView(activity, titleBar.getRootLayout(), ttsTitleView.getRootView(), new OnVisibilityChangedListener() {
                                @Override
                                public void onChanged(View target, int visibility) {
                                    if (target == ttsTitleView.getRootView() && visibility == View.VISIBLE) {
                                        titleBar.getRootLayout().setVisibility(View.GONE);
                                        ttsTitleView.changeStatusToPlay();
                                    }
                                }
                            });
                            ttsLoadingDialog.dismiss();
                        }
                    });

                }

                @Override
                public void onSpeechAllFinish() {
                    Logger.logDebug("CustomWebViewActivity", "onSpeechAllFinish");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reverses the swap when reading ends. Once the title bar is visible
                            // again, the speech view is hidden and dropped, so the next startTts
                            // builds a new one.
                            BaiduTTSUtil.hideFirstViewAndShowSecondView(activity, ttsTitleView.getRootView(), titleBar.getRootLayout(), new OnVisibilityChangedListener() {
                                @Override
                                public void onChanged(View target, int visibility) {
                                    if (ttsTitleView == null) {
                                        return;
                                    }
                                    if (target == titleBar.getRootLayout() && visibility == View.VISIBLE) {
                                        ttsTitleView.getRootView().setVisibility(View.GONE);
                                        ttsTitleView = null;
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
        if (parsedContent == null) {
            ttsLoadingDialog.show();
        }
        ttsTitleView.init();
        ttsTitleView.setSpeakerPerson(speaker);
        ttsTitleView.setSpeakerSpeed(speed);
    }

    /**
     * Finds the button by the fixed id used in showTtsButton, so it works even when no button
     * exists.
     */
    private synchronized void removeTtsButton() {
        View targetView = titleBar.getRootLayout().findViewById(R.id.clinic_banner_container_root);
        if (targetView != null) {
            titleBar.getRootLayout().removeView(targetView);
        }
    }

    /**
     * Applies the page title only when the intent gave none and the page title is not empty.
     */
    private void setTitleIfEmpty(String title) {
        if (TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        }
    }

    /**
     * Back first goes through handleBackPressed, which may close the menu or navigate inside the
     * page. Only when that declines does it hide the keyboard and finish.
     */
    private void setBackButtonListener() {
        titleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handleBackPressed()) {
                    return;
                } else {
                    CommonUtils.hideKeyboard(v);
                    CustomWebViewActivity.this.finish();
                }
            }
        });
    }

    /**
     * shareData is captured when the listener is bound. initTitleBar passes null, so the more
     * button always makes items fetch page info.
     */
    private void setMoreButtonListener(final String shareData) {
        titleBar.setImageButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomMenu(shareData);
            }
        });
    }

    /**
     * One trust check drives JS SDK injection, automatic permission grants, cookie sync, and the
     * token race in loadUrlWithNetworkCheck.
     */
    private boolean needsNetworkCheck(String url) {
        return AppHelper.isTrustedUrl(activity, url);
    }

    /**
     * Toggles a lazily created popup: calling it while the popup is showing only dismisses it. The
     * listener is bound again on each show, so items use the latest shareData. Items 0 to 2 share
     * to Wechat, WechatMoments and Sina Weibo; 3 forwards into chat; 4 posts to the feed; 5 copies
     * the URL; 6 opens it externally; 7 and 9 open configured pages; 8 collects.
     */
    public void showBottomMenu(final String shareData) {
        // Set before the toggle check, so a dismissing tap also resets the flag that shareListener
        // reads.
        hasShareData = !TextUtils.isEmpty(shareData);
        if (bottomMenu != null) {
            if (bottomMenu.isShowing()) {
                bottomMenu.dismiss();
                return;
            }
        } else {
            bottomMenu = new BottomMenuPopup(activity);
            bottomMenu.setFocusable(true);
        }
        bottomMenu.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The collect item only makes sense for site article URLs, so other pages hide it.
        if (AppHelper.isSiteArticleUrl(webView.getUrl())) {
            bottomMenu.setCollectVisibility(View.VISIBLE);
        } else {
            bottomMenu.setCollectVisibility(View.GONE);
        }
        bottomMenu.setOnBottomMenuClickListener(new BottomMenuPopup.OnBottomMenuClickListener() {
            @Override
            public void onItemClick(int itemId) {
                final String url = webView.getUrl();
                // Every item depends on the current URL, so an empty URL only shows a toast.
                if (TextUtils.isEmpty(url)) {
                    ToastUtils.showBottom(activity, "");
                } else {
                    if (itemId == 0) {
                        // Page-supplied share data is used as it is, including its shareUrl.
                        // Without it, page info is fetched under a loading dialog, and the current
                        // URL replaces part3 as the link.
                        if (hasShareData) {
                            final JsonStringBean webPageInfo = parseShareData(shareData);
                            if (webPageInfo != null) {
                                SharedContent content = new SharedContent(SharedContentType.WEBPAGE,
                                        webPageInfo.getPart1(), webPageInfo.getPart2(),
                                        webPageInfo.getPart3(), webPageInfo.getPart4());
                                ShareHelper.shareToWechat(activity, content, shareListener);
                            }
                        } else {
                            loadingDialog.show();
                            BusinessLogic.fetchWebPageInfo(url, new ResultCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    handleShareInfo((JsonStringBean) obj);
                                }

                                public void handleShareInfo(final JsonStringBean webPageInfo) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingDialog.dismiss();
                                            if (webPageInfo != null) {
                                                SharedContent content = new SharedContent(SharedContentType.WEBPAGE,
                                                        webPageInfo.getPart1(), webPageInfo.getPart2(),
                                                        url, webPageInfo.getPart4());
                                                ShareHelper.shareToWechat(activity, content, shareListener);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFail(int err, String errMsg) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingDialog.dismiss();
                                        }
                                    });
                                    ToastUtils.showBottom(activity, TextUtils.isEmpty(errMsg) ? "" : errMsg);
                                }
                            });
                        }
                    } else if (itemId == 1) {
                        if (hasShareData) {
                            final JsonStringBean webPageInfo = parseShareData(shareData);
                            if (webPageInfo != null) {
                                SharedContent content = new SharedContent(SharedContentType.WEBPAGE,
                                        webPageInfo.getPart1(), webPageInfo.getPart2(),
                                        webPageInfo.getPart3(), webPageInfo.getPart4());
                                ShareHelper.shareToWechatMoments(activity, content, shareListener);
                            }
                        } else {
                            loadingDialog.show();
                            BusinessLogic.fetchWebPageInfo(url, new ResultCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    handleShareInfo((JsonStringBean) obj);
                                }

                                public void handleShareInfo(final JsonStringBean webPageInfo) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingDialog.dismiss();
                                            if (webPageInfo != null) {
                                                SharedContent content = new SharedContent(SharedContentType.WEBPAGE,
                                                        webPageInfo.getPart1(), webPageInfo.getPart2(),
                                                        url, webPageInfo.getPart4());
                                                ShareHelper.shareToWechatMoments(activity, content, shareListener);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFail(int err, String errMsg) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingDialog.dismiss();
                                        }
                                    });
                                    ToastUtils.showBottom(activity, TextUtils.isEmpty(errMsg) ? "" : errMsg);
                                }
                            });
                        }
                    } else if (itemId == 2) {
                        if (hasShareData) {
                            final JsonStringBean webPageInfo = parseShareData(shareData);
                            if (webPageInfo != null) {
                                SharedContent content = new SharedContent(SharedContentType.WEBPAGE,
                                        webPageInfo.getPart1(), webPageInfo.getPart2(),
                                        webPageInfo.getPart3(), webPageInfo.getPart4());
                                ShareHelper.shareToSinaWeibo(activity, content, shareListener);
                            }
                        } else {
                            loadingDialog.show();
                            BusinessLogic.fetchWebPageInfo(url, new ResultCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    handleShareInfo((JsonStringBean) obj);
                                }

                                public void handleShareInfo(final JsonStringBean webPageInfo) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingDialog.dismiss();
                                            if (webPageInfo != null) {
                                                SharedContent content = new SharedContent(SharedContentType.WEBPAGE,
                                                        webPageInfo.getPart1(), webPageInfo.getPart2(),
                                                        url, webPageInfo.getPart4());
                                                ShareHelper.shareToSinaWeibo(activity, content, shareListener);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFail(int err, String errMsg) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingDialog.dismiss();
                                        }
                                    });
                                    ToastUtils.showBottom(activity, TextUtils.isEmpty(errMsg) ? "" : errMsg);
                                }
                            });
                        }
                    } else if (itemId == 3) {
                        // Forwarding wraps the page as an HTML chat message, serializes it with
                        // fastjson into the "chatMessage" extra, and opens TransmitActivity to
                        // choose a target.
                        final Intent intent = new Intent(activity, TransmitActivity.class);
                        if (hasShareData) {
                            final JsonStringBean webPageInfo = parseShareData(shareData);
                            final ChatMessage message = ChatMessageFactory.createHtmlMessage(activity, "", webPageInfo.getPart3(),
                                    webPageInfo.getPart1(), webPageInfo.getPart2(), webPageInfo.getPart4());
                            intent.putExtra("chatMessage", JSON.toJSONString(message));
                            activity.startActivity(intent);
                        } else {
                            loadingDialog.show();
                            BusinessLogic.fetchWebPageInfo(url, new ResultCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    handleShareInfo((JsonStringBean) obj);
                                }

                                public void handleShareInfo(final JsonStringBean webPageInfo) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingDialog.dismiss();
                                            final ChatMessage message = ChatMessageFactory.createHtmlMessage(activity, "",
                                                    url, webPageInfo.getPart1(), webPageInfo.getPart2(), webPageInfo.getPart4());
                                            intent.putExtra("chatMessage", JSON.toJSONString(message));
                                            activity.startActivity(intent);
                                        }
                                    });
                                }

                                @Override
                                public void onFail(int err, String errMsg) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingDialog.dismiss();
                                        }
                                    });
                                    ToastUtils.showBottom(activity, TextUtils.isEmpty(errMsg) ? "" : errMsg);
                                }
                            });
                        }
                    } else if (itemId == 4) {
                        // Feed posting has its own method because it does not branch on the
                        // platform.
                        shareToFeed(shareData, url);
                    } else if (itemId == 5) {
                        // Copies the current URL to the system clipboard and confirms with a
                        // toast.
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(url);
                        ToastUtils.showBottom(activity, "");
                    } else if (itemId == 6) {
                        // Opens the current URL in whatever external activity handles ACTION_VIEW.
                        // A toast shows if none does.
                        Uri uri = Uri.parse(url);
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(viewIntent);
                        } catch (Exception e) {
                            ToastUtils.showBottom(activity, "");
                        }
                    } else if (itemId == 7) {
                        // Feedback and report pages come from locally cached system config. A
                        // missing entry makes the item do nothing.
                        String feedbackUrl = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.AutoReadSetting);
                        if (!TextUtils.isEmpty(feedbackUrl)) {
                            ActivityUtils.startCustomWebView(activity, "", feedbackUrl);
                        }
                    } else if (itemId == 8) {
                        collectArticle();
                    } else if (itemId == 9) {
                        String reportUrl = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.ComplaintForApp);
                        if (!TextUtils.isEmpty(reportUrl)) {
                            ActivityUtils.startCustomWebView(activity, "", reportUrl);
                        }
                    }
                }

            }
        });
    }

    /**
     * Maps the page's share JSON onto the bean: shareTitle to part1, shareDesc to part2, shareUrl
     * to part3 and shareImageUrl to part4. Missing keys become "". For example
     * {"shareTitle":"A","shareUrl":"u"} gives "A", "", "u", "". Empty or invalid input returns
     * null.
     */
    private JsonStringBean parseShareData(String rawShareData) {
        if (!TextUtils.isEmpty(rawShareData)) {
            try {
                JSONObject json = new JSONObject(rawShareData);
                JsonStringBean bean = new JsonStringBean();
                bean.setPart1(json.optString("shareTitle"));
                bean.setPart2(json.optString("shareDesc"));
                bean.setPart3(json.optString("shareUrl"));
                bean.setPart4(json.optString("shareImageUrl"));
                return bean;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private void clearWebCache() {
        // Passing true clears the disk cache as well as memory. History and form data are cleared
        // too, so canGoBack becomes false.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
    }

    /**
     * Ends read tracking for the current page, then tears down in an order that stops late work.
     * The receiver and both timers go first, then pending handler messages, so no initWebView or
     * timeout post runs after destroy. The web view is detached before destroy. A failure inside
     * the try is printed, and the dialog and keyboard cleanup after it still runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (MissionTracker.INSTANCE.containsTrackedKey(webView.getUrl())) {
                MissionData missionData = BusinessLogic.getMissionDataByType(MissionDataType.READ_ARTICAL);
                MissionTracker.INSTANCE.markEnd(webView.getUrl(), missionData);
            }
            unregisterDataReceiver();
            cancelSlowNetworkTimer();
            cancelLoadTimeoutTimer();
            hideProgressAnimation();
            handler.removeCallbacksAndMessages(null);
            clearWebCache();
            AppHelper.clearWebCache(activity);
            webContainer.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            if (ttsTitleView != null) {
                ttsTitleView.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (bottomBar != null) {
            bottomBar.clearSoftKeyboard();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when handleBackPressed handled it. Every other key, and an
        // unhandled back, goes to the default behaviour.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && handleBackPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Decides in order: an open bottom menu is dismissed; with native back, web history is walked
     * and the bottom bar hidden; without native back, the page's onBackKeyClicked is called and
     * back is always consumed. Returns false only with native back and no history, which lets the
     * caller finish the activity.
     */
    private boolean handleBackPressed() {
        if (bottomMenu != null && bottomMenu.isShowing()) {
            bottomMenu.dismiss();
            return true;
        } else {
            if (useNativeBack) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    updateBottomBar(false, null, false, null, false, false, false, null);
                    return true;
                } else {
                    return false;
                }
            } else {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:onBackKeyClicked('')");
                    }
                });
                return true;
            }
        }
    }

    // Rebuilds the URL from its parts and query parameters, syncing cookies for trusted hosts.
    public String buildFinalUrl(String url) {
        // Null or empty input gives null, which makes loadUrl stop after showing the web view.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String originalUrl = url;
        if (originalUrl.startsWith("")) {
            originalUrl = "".concat(originalUrl);
        }

        URL u;
        // A URL java.net.URL cannot parse is returned unchanged, with no cookie sync and no
        // rewriting.
        try {
            u = new URL(originalUrl);
        } catch (Exception e) {
            return originalUrl;
        }
        String protocol = u.getProtocol();
        String host = u.getHost();
        String path = u.getPath();
        String query = u.getQuery();
        String[] queryArray = query == null ? new String[0] : query.split("&");
        Map<String, String> queryMap = new HashMap<>();
        for (String q : queryArray) {
            String[] pair = q.split("=", 2);
            if (pair.length > 1) {
                queryMap.put(pair[0].trim(), pair[1].trim());
            }
        }
        // Cookie sync is skipped for URLs that contain ApiEndpoints.signedAgreementUrl.
        if (needsNetworkCheck(originalUrl) && !hasMarkerParam(originalUrl)) {
            syncCookies(originalUrl);
        }
        StringBuilder queryBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : queryMap.entrySet()) {
            queryBuilder.append("&" + entry.getKey() + "=" + entry.getValue());
        }
        String queryString = queryBuilder.toString();
        // Turns "&x=1&z=2" into "?x=1&z=2". No parameters gives no "?" at all.
        queryString = queryString.length() == 0 ? "" : "?" + queryString.substring(1);
        // getPort returns -1 when the URL has no explicit port, so no ":port" is added in that
        // case. The fragment is kept when present.
        int port = u.getPort();
        originalUrl = protocol + "://" + host + (port != -1 ? ":" + port : "") +
                path + queryString + (u.getRef() != null ? "#" + u.getRef() : "");
        Logger.logDebug("CustomWebViewActivity", "finalUrl url = " + originalUrl);
        return originalUrl;
    }

    /**
     * True when the URL contains ApiEndpoints.signedAgreementUrl. It is used only to skip cookie
     * sync in buildFinalUrl.
     */
    private boolean hasMarkerParam(String url) {
        return !TextUtils.isEmpty(url) && url.contains(ApiEndpoints.signedAgreementUrl);
    }

    /**
     * An unknown network type waits 1000*60*3/4 = 45,000 ms. No network, and every other case,
     * waits 30,000 ms.
     */
    private long getTimeoutDuration() {
        if (NetworkUtils.isNetworkTypeUnknown(activity)) {

            return 1000 * 60 * 3 / 4;
        } else if (NetworkUtils.isNetworkTypeNone(activity)) {

            return 1000 * 30;
        } else if (NetworkUtils.isWifiConnected(activity)) {

        } else if (NetworkUtils.isNetworkTypeOther(activity)) {

        }
        return 1000 * 30;
    }

    /**
     * The rotation is attached, not started as a new animation, so it runs while the spinner is
     * visible.
     */
    public void showProgressAnimation() {
        progressView.setAnimation(rotateAnimation);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * The animation is cleared before hiding, so a gone spinner does not keep animating.
     */
    public void hideProgressAnimation() {
        progressView.clearAnimation();
        progressView.setVisibility(View.GONE);
    }

    /**
     * Reads yg_showTitle from the current URL: "1" gives 1, "0" gives 0, and a missing flag or any
     * other value such as "2" gives -1. For example "...?yg_showTitle=0" hides the title bar in
     * updateTitleBarMode.
     */
    private int getShowTitleFlag() {
        Map<String, String> paramMap = AppHelper.parseUrlParams(webView.getUrl());
        if (paramMap == null || paramMap.isEmpty()) {
            return -1;
        }
        if (paramMap.containsKey("yg_showTitle") && "1".equals(paramMap.get("yg_showTitle"))) {
            return 1;
        } else if (paramMap.containsKey("yg_showTitle") && "0".equals(paramMap.get("yg_showTitle"))) {
            return 0;
        }
        return -1;
    }

    /**
     * Same mapping for yg_showShare. updateShareButton uses the result to show or hide the more
     * icon.
     */
    private int getShowShareFlag() {
        Map<String, String> paramMap = AppHelper.parseUrlParams(webView.getUrl());
        if (paramMap == null || paramMap.isEmpty()) {
            return -1;
        }
        if (paramMap.containsKey("yg_showShare") && "1".equals(paramMap.get("yg_showShare"))) {
            return 1;
        } else if (paramMap.containsKey("yg_showShare") && "0".equals(paramMap.get("yg_showShare"))) {
            return 0;
        }
        return -1;
    }


    /**
     * The receiver is created once and registered with LocalBroadcastManager, so only broadcasts
     * from inside the app reach it. "lib_download_canceled" closes the speech loading dialog.
     * "data_from_h5" passes its escaped data string to the page's appDataArrived on the web view
     * thread.
     */
    private void registerDataReceiver() {
        if (dataReceiver == null) {
            dataReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("lib_download_canceled")) {
                        ttsLoadingDialog.dismiss();
                    } else if (intent.getAction().equals("data_from_h5")) {
                        final String data = intent.getStringExtra("data");
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:appDataArrived('" + escapeForJs(data) + "')");
                            }
                        });
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter("lib_download_start");
        intentFilter.addAction("data_from_h5");
        intentFilter.addAction("lib_download_canceled");
        LocalBroadcastManager.getInstance(activity).registerReceiver(dataReceiver, intentFilter);
    }

    /**
     * Exceptions are swallowed, so calling it when the receiver was never registered does not
     * break onDestroy.
     */
    private void unregisterDataReceiver() {
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(dataReceiver);
        } catch (Exception e) {
        }
    }


    /**
     * Always closes the speech loading dialog. Empty content shows a "cannot parse" toast instead
     * of starting to read.
     */
    @Override
    public void onWebContentParsedSuccess(List<String> parsedContent) {
        if (ttsLoadingDialog != null) {
            ttsLoadingDialog.dismiss();
        }
        if (parsedContent == null || parsedContent.isEmpty()) {
            ToastUtils.showBottom(activity, "无法解析该网页");
            return;
        }
        if (ttsTitleView != null) {
            ttsTitleView.onWebcontentParsed(parsedContent);
        }
    }

    /**
     * Shows the error in a toast and closes the speech loading dialog, so the user is not left
     * waiting.
     */
    @Override
    public void onWebContentParsedFail(String errMsg) {
        ToastUtils.showBottom(activity, "无法解析该网页：" + errMsg);
        if (ttsLoadingDialog != null) {
            ttsLoadingDialog.dismiss();
        }
    }

    /**
     * Sorts results by request code. Album and camera results settle either the page's file
     * chooser or an H5 upload callback. Multimedia results are uploaded or passed on as local
     * paths. Code 111 uploads files and thumbnails. Code 10 reports a payment result. Code 106
     * uploads a picked document.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PhotoPickerDialog.REQUEST_ALBUM) {
            PhotoPickerDialog.getInstance(this).dismiss();
            // The album result settles the file chooser with the picked Uri, or with null when the
            // user cancelled or there is no data.
            deliverFileChooserResult(resultCode == RESULT_OK && data != null && data.getData() != null ? data.getData() : null);
        } else if (requestCode == PhotoPickerDialog.REQUEST_CAMERA) {
            PhotoPickerDialog.getInstance(this).dismiss();
            // For H5 uploads, the captured photo is uploaded and the page's named callback gets
            // its file info. Otherwise the photo's file Uri settles the file chooser.
            if (PhotoPickerDialog.getInstance(this).isH5Upload()) {
                final String callbackName = PhotoPickerDialog.getInstance(this).getCallbackName();
                if (resultCode == RESULT_OK) {
                    final List<FileInfoModel> files = new ArrayList<>();
                    final String filePath = PhotoPickerDialog.getInstance(this).getCapturedPath();
                    int h5PreferSize = PhotoPickerDialog.getInstance(this).getH5PreferSize();
                    final LoadingDialog dialog = LoadingDialog.create(activity);
                    dialog.show();
                    // A positive preferred size sends the photo through resolveChatFile with that
                    // size. Otherwise it goes through uploadAuthorizedFile. Either way only the
                    // first returned URL is used.
                    if (h5PreferSize > 0) {
                        BusinessLogic.resolveChatFile(filePath, h5PreferSize, new ResultCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                handleResult((JSONObject) obj);
                            }

                            public void handleResult(JSONObject result) {
                                dialog.dismiss();
                                JSONArray urlList = JSON.parseArray(result.optString("urlList"));
                                if (urlList != null) {
                                    String url = (String) urlList.get(0);
                                    files.add(buildFileInfo(filePath, url));
                                    sendFileInfos(callbackName, files);
                                }
                            }

                            @Override
                            public void onFail(int err, String errMsg) {
                                dialog.dismiss();
                                ToastUtils.showBottom(activity, "" + errMsg);
                                // On failure the page still gets a reply, with empty urlList and
                                // fileInfo arrays, so its callback does not wait forever.
                                sendFileInfos(callbackName, new ArrayList<FileInfoModel>());
                            }
                        });

                    } else {
                        BusinessLogic.uploadAuthorizedFile(filePath, new ResultCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                handleResult((JSONObject) obj);
                            }

                            public void handleResult(JSONObject result) {
                                dialog.dismiss();
                                JSONArray urlList = JSON.parseArray(result.optString("urlList"));
                                if (urlList != null) {
                                    String url = (String) urlList.get(0);
                                    files.add(buildFileInfo(filePath, url));
                                    sendFileInfos(callbackName, files);
                                }
                            }

                            @Override
                            public void onFail(int err, String errMsg) {
                                dialog.dismiss();
                                ToastUtils.showBottom(activity, "" + errMsg);
                                sendFileInfos(callbackName, new ArrayList<FileInfoModel>());
                            }
                        });
                    }
                    DataReportManager.getInstance().reportPrivacyCollect(AppPrivacyType.MULTIMEDIA, null);
                }
            } else {
                Uri uri = null;
                if (resultCode == RESULT_OK) {
                    String filePath = PhotoPickerDialog.getInstance(this).getCapturedPath();
                    if (!TextUtils.isEmpty(filePath)) {
                        uri = Uri.fromFile(new File(filePath));
                    }
                }
                deliverFileChooserResult(uri);
            }
        }  else if (requestCode == PhotoPickerDialog.REQUEST_MULTI_MEDIA) {
            if (data != null) {
                List<String> filePathList = data.getStringArrayListExtra("upload_file_list");
                List<String> isOriginal = data.getStringArrayListExtra("select_multimedia_is_orignal_list");
                if (filePathList == null || filePathList.isEmpty()) {
                    return;
                }
                String callbackName = data.getStringExtra("select_multimedia_callback_name");
                if (TextUtils.isEmpty(callbackName)) {
                    return;
                }
                boolean isH5Upload = data.getBooleanExtra("select_multimedia_h5_upload_images", false);
                if (isH5Upload) {
                    // H5 uploads go to uploadMultimedia with the preferred size, defaulting to 0.
                    uploadMultimedia(callbackName, data, data.getIntExtra("select_multimedia_h5_prefer_size", 0));
                } else {
                    // Builds a comma-joined list of local paths, compressing each one not marked
                    // "1" as original. For example a.jpg marked "1" and b.jpg marked "0" give
                    // "a.jpg,<compressed b>".
                    StringBuilder filePaths = new StringBuilder();
                    for (int i = 0; i < filePathList.size(); i++) {
                        String filePath = filePathList.get(i);
                        if (isOriginal.get(i).equals("1")) {
                            filePaths.append(filePath);
                        } else {
                            filePath = ChatMessageUtils.compressLargeFile(activity, filePath);
                            filePaths.append(filePath);
                        }
                        if (i != filePathList.size() - 1) {
                            filePaths.append(",");
                        }
                    }
                    JSONObject result = new JSONObject();
                    try {
                        // The activity result code is passed as resultCode, so the page sees
                        // RESULT_OK as -1, unlike the 0 used elsewhere.
                        result.put("resultCode", resultCode);
                        result.put("errorMsg", "");
                        JSONObject table = new JSONObject();
                        table.put("filePaths", filePaths.toString());
                        result.put("data", table);
                    } catch (Exception e) {
                    }
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:" + callbackName + "('" + escapeForJs(result.toString()) + "')");
                        }
                    });
                }
            }
        }  else if (requestCode == 111) {
            if (data != null) {
                List<String> filePathList = data.getStringArrayListExtra("upload_file_list");
                final List<String> thumbnailList = data.getStringArrayListExtra("upload_video_thumbnail_list");
                if (filePathList == null || filePathList.isEmpty()) {
                    return;
                }
                final String callbackName = data.getStringExtra("select_multimedia_callback_name");
                if (TextUtils.isEmpty(callbackName)) {
                    return;
                }
                final LoadingDialog loadingDialog = LoadingDialog.create(activity);
                loadingDialog.setCancelable(true);
                loadingDialog.show();
                final org.json.JSONArray fileArray = new org.json.JSONArray();
                // Uploads the files first, then the thumbnails. Thumbnail k is attached to file k
                // by position. Without thumbnails, each file keeps "thumbnail":"" and the list is
                // sent at once.
                BusinessLogic.getUrlList(filePathList, new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleUploadUrls((List<String>) obj);
                    }

                    public void handleUploadUrls(List<String> urlList) {
                        if (urlList != null) {
                            for (String url : urlList) {
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("file", ChatMessageUtils.toFullImageUrl(url));
                                    object.put("thumbnail", "");
                                    fileArray.put(object);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (thumbnailList == null || thumbnailList.isEmpty()) {
                                loadingDialog.dismiss();
                                sendUploadUrls(callbackName, fileArray);
                            } else {
                                BusinessLogic.getUrlList(thumbnailList, new ResultCallback() {
                                    @Override
                                    public void onSuccess(Object obj) {
                                        handleThumbnails((List<String>) obj);
                                    }

                                    public void handleThumbnails(List<String> thumbnailUrlList) {
                                        loadingDialog.dismiss();
                                        if (thumbnailUrlList != null) {
                                            for (int k = 0; k < thumbnailUrlList.size(); k++) {
                                                try {
                                                    JSONObject item = fileArray.optJSONObject(k);
                                                    if (item != null) {
                                                        item.put("thumbnail", ChatMessageUtils.toFullImageUrl(thumbnailUrlList.get(k)));
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                            sendUploadUrls(callbackName, fileArray);
                                        } else {
                                            sendUploadUrls(callbackName, fileArray);
                                        }
                                    }

                                    @Override
                                    public void onFail(int err, String errMsg) {
                                        loadingDialog.dismiss();
                                        ToastUtils.showBottomResource(activity, R.string.tip_upload_failure);
                                    }
                                });
                            }
                        } else {
                            loadingDialog.dismiss();
                            ToastUtils.showBottomResource(activity, R.string.tip_upload_failure);
                        }
                    }

                    @Override
                    public void onFail(int err, String errMsg) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottomResource(activity, R.string.tip_upload_failure);
                    }
                });
                DataReportManager.getInstance().reportPrivacyCollect(AppPrivacyType.MULTIMEDIA, null);
            }
        }else if (requestCode == 10) {
            if (data == null) {
                return;
            }
            // pay_result "fail" and "cancel" each show a long toast. "success" shows nothing.
            String value = data.getExtras().getString("pay_result");
            if (value.equalsIgnoreCase("success")) {


            } else if (value.equalsIgnoreCase("fail")) {
                ToastUtils.showBottomWithDuration(this, "", Toast.LENGTH_LONG);
            } else if (value.equalsIgnoreCase("cancel")) {
                ToastUtils.showBottomWithDuration(this, "用户取消了云闪付支付", Toast.LENGTH_LONG);

            }
        }else if (requestCode == 106) {
            // The picker is dismissed on every result, but only an OK result with data during an
            // H5 upload goes on.
            PhotoPickerDialog.getInstance(this).dismiss();
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            boolean isH5Upload = PhotoPickerDialog.getInstance(this).isH5Upload();
            if (data != null && isH5Upload) {
                final String callbackName = PhotoPickerDialog.getInstance(this).getCallbackName();
                final String filePath = data.getStringExtra("filePath");
                if (filePath == null || filePath.isEmpty()) {
                    ToastUtils.showBottom(activity, "");
                    return;
                }

                // Files whose type FileUtils cannot identify are refused before any upload.
                if (FileUtils.getFileType(filePath) == FileUtils.FileType.UNKNOWN) {
                    ToastUtils.showBottom(activity, "不支持此格式，请重新上传");
                    return;
                }

                final List<FileInfoModel> files = new ArrayList<>();
                final LoadingDialog dialog = LoadingDialog.create(activity);
                dialog.show();
                BusinessLogic.uploadAuthorizedFile(filePath, new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleResult((JSONObject) obj);
                    }

                    public void handleResult(JSONObject result) {
                        dialog.dismiss();
                        JSONArray urlList = JSON.parseArray(result.optString("urlList"));
                        if (urlList != null) {
                            String url = (String) urlList.get(0);
                            files.add(buildFileInfo(filePath, url));
                            sendFileInfos(callbackName, files);
                        }
                    }

                    @Override
                    public void onFail(int err, String errMsg) {
                        dialog.dismiss();
                        ToastUtils.showBottom(activity, "" + errMsg);
                        sendFileInfos(callbackName, new ArrayList<FileInfoModel>());
                    }
                });
            }
        }
    }

    /**
     * Collects name, size and extension from the local file. The size is stored as a string, and
     * the server URL is expanded to a full image URL.
     */
    private FileInfoModel buildFileInfo(String filePath, String url) {
        FileInfoModel file = new FileInfoModel();
        file.setFileName(FileUtils.getFileName(filePath));
        file.setFileSize(String.valueOf(FileUtils.getFileSize(filePath)));
        file.setFileType(FileUtils.getExtension(filePath));
        file.setUrl(ChatMessageUtils.toFullImageUrl(url));
        return file;
    }

    private AttachmentHelper fileDownloader;

    /**
     * The callback is cleared even when it was already null, so it is delivered at most once.
     */
    private void deliverFileChooserResult(Uri uri) {
        if (fileChooserCallback != null) {
            fileChooserCallback.onReceiveValue(uri);
        }
        fileChooserCallback = null;
    }

    /**
     * Uploads each file in its own request so the dialog can count progress. uploadTotal counts
     * down on every reply. When it reaches zero, the dialog closes, and after a success the page
     * gets the files collected so far. For example, with 3 files the text shows total 3 and done
     * 1, then 2, before the final reply sends them.
     */
    private void uploadMultimedia(final String callbackName, Intent data, int h5PreferSize) {
        if (TextUtils.isEmpty(callbackName)) {
            return;
        }
        try {
            final List<String> filePathList = data.getStringArrayListExtra("upload_file_list");
            List<String> isOriginal = data.getStringArrayListExtra("select_multimedia_is_orignal_list");
            if (filePathList == null || filePathList.isEmpty()) {
                return;
            }
            final LoadingDialog dialog = LoadingDialog.create(activity);
            dialog.setCancelable(true);
            uploadTotal = filePathList.size();
            uploadDone = 0;
            dialog.setMessage(buildUploadingText(filePathList.size(), 0));
            dialog.show();
            dialog.setCancelable(true);
            final List<FileInfoModel> files = new ArrayList<>();
            for (int i = 0; i < filePathList.size(); i++) {
                final String filePath = filePathList.get(i);
                String isOriginalSource = isOriginal.get(i);
                BusinessLogic.uploadFileSet(new String[]{filePath}, new String[]{isOriginalSource}, h5PreferSize, new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleFileList((List<com.oblerio.yixin.core.model.File>) obj);
                    }

                    public void handleFileList(List<com.oblerio.yixin.core.model.File> fileList) {
                        if (fileList != null && !fileList.isEmpty()) {
                            files.add(buildFileInfo(filePath, fileList.get(0).getUrl()));
                        }
                        uploadTotal--;
                        if (uploadTotal <= 0) {
                            dialog.dismiss();
                            sendFileInfos(callbackName, files);
                        } else {
                            if (fileList != null && !fileList.isEmpty()) {
                                uploadDone++;
                                dialog.setMessage(buildUploadingText(filePathList.size(), uploadDone));
                            }
                        }
                    }

                    @Override
                    public void onFail(int err, String errMsg) {
                        uploadTotal--;
                        if (uploadTotal <= 0) {
                            dialog.dismiss();
                        }
                        ToastUtils.showBottomResource(activity, R.string.tip_upload_failure);
                    }
                });
            }
            DataReportManager.getInstance().reportPrivacyCollect(AppPrivacyType.MULTIMEDIA, null);
        } catch(Exception e) {
        }
    }

    /**
     * Sends {"resultCode":0,"errorMsg":"","data":{"urlList":[...]}} to the named callback. Each
     * list entry holds "file" and "thumbnail" URLs.
     */
    private void sendUploadUrls(final String callbackName, org.json.JSONArray fileArray) {
        try {
            final JSONObject result = new JSONObject();
            result.put("resultCode", 0);
            result.put("errorMsg", "");
            JSONObject data = new JSONObject();
            data.put("urlList", fileArray);
            result.put("data", data);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + callbackName + "('" + escapeForJs(result.toString()) + "')");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Sends two parallel arrays in the same order: urlList with plain URLs and fileInfo with name,
     * type, size and url per file. An empty list gives two empty arrays.
     */
    private void sendFileInfos(final String callbackName, List<FileInfoModel> files) {
        try {
            JSONObject result = new JSONObject();
            result.put("resultCode", 0);
            result.put("errorMsg", "");
            JSONObject data = new JSONObject();
            org.json.JSONArray urlArray = new org.json.JSONArray();
            for (FileInfoModel file : files) {
                urlArray.put(file.getUrl());
            }
            data.put("urlList", urlArray);
            org.json.JSONArray fileArray = new org.json.JSONArray();
            for (FileInfoModel file : files) {
                JSONObject object = new JSONObject();
                object.put("fileName", file.getFileName());
                object.put("fileType", file.getFileType());
                object.put("fileSize", file.getFileSize());
                object.put("url", file.getUrl());
                fileArray.put(object);
            }
            data.put("fileInfo", fileArray);
            result.put("data", data);
            Logger.logDebug("CustomWebViewActivity", "handleFileChooserH5Callback, result2 =" + result.toString());
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + callbackName + "('" + escapeForJs(result.toString()) + "')");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Fills the upload progress string with the total and done counts, both as text.
     */
    private String buildUploadingText(int total, int done) {
        return activity.getResources().getString(R.string.tip_upload_going2, String.valueOf(total), String.valueOf(done));
    }

    /**
     * Share outcomes. Errors and completions broadcast a result code (-1 or 0) only when the page
     * supplied share data. A completed share also records the share event, calls the page's
     * appCallTask, and reports the share task for Wechat targets without page data. A cancel only
     * shows a toast.
     */
    PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            Logger.logDebug("CustomWebViewActivity", "onError, platform = " + platform + ", arg1 = " + action);
            ToastUtils.showBottom(activity, "");
            throwable.printStackTrace();
            boolean isWechat = Wechat.NAME.equals(platform.getName()) || WechatMoments.NAME.equals(platform.getName());
            if (hasShareData) {
                sendShareResult(-1, isWechat);
            }
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            MissionTracker.INSTANCE.recordShareEvent(readArticleUrl);
            notifyTaskComplete();
            boolean isWechat = Wechat.NAME.equals(platform.getName()) || WechatMoments.NAME.equals(platform.getName());
            if (hasShareData) {
                sendShareResult(0, isWechat);
            }
            if (isWechat && !hasShareData) {
                reportShareTask();
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            ToastUtils.showBottom(activity, "");
        }
    };


    /**
     * Sends the result as a local broadcast with "code" and "isWechat" extras, so only receivers
     * inside the app get it.
     */
    private void sendShareResult(int code, boolean isWechat) {
        Intent intent = new Intent("com.oblerio.yixin.h5_shared_result");
        intent.putExtra("code", code);
        intent.putExtra("isWechat", isWechat);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Reports the share of the current URL through fetchShareUrl. Both the success and failure
     * results are ignored.
     */
    private void reportShareTask() {
        BusinessLogic.fetchShareUrl(webView.getUrl(), new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleResult((JSONObject) obj);
            }

            public void handleResult(JSONObject response) {
            }

            @Override
            public void onFail(int err, String errMsg) {
            }
        });
    }

    /**
     * Needs both a content type and a content id taken from the URL, and shows a toast when either
     * is missing. On success, the returned id is stored in the bottom bar, so the next toggle can
     * uncollect with it.
     */
    private void collectArticle() {
        String url = webView.getUrl();
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showBottom(activity, "网址为空，请稍后再试");
            return;
        }
        String contentType = AppHelper.getContentType(url);
        if (TextUtils.isEmpty(contentType)) {
            ToastUtils.showBottom(activity, "该文章不能收藏");
        } else {
            String code = AppHelper.extractContentId(url);
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showBottom(activity, "");
            } else {
                loadingDialog.show();
                BusinessLogic.fetchIdFromResponse(contentType, code, new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleCollectId((String) obj);
                    }

                    public void handleCollectId(String id) {
                        loadingDialog.dismiss();
                        bottomBar.setCollected(true, id);
                        ToastUtils.showBottom(activity, "");
                    }

                    @Override
                    public void onFail(int err, String errMsg) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(activity, TextUtils.isEmpty(errMsg) ? "" : errMsg);
                    }
                });
            }
        }
    }

    /**
     * Deletes the collect record by id and marks the bar as uncollected, clearing the stored id.
     */
    private void cancelCollect(String collectId) {
        loadingDialog.show();
        BusinessLogic.deleteArticleMyLike(collectId, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleResult((JSONObject) obj);
            }

            public void handleResult(JSONObject response) {
                loadingDialog.dismiss();
                bottomBar.setCollected(false, null);
                ToastUtils.showBottom(activity, "");
            }

            @Override
            public void onFail(int err, String errMsg) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(activity, TextUtils.isEmpty(errMsg) ? "" : errMsg);
            }
        });
    }

    /**
     * Page share data opens the feed composer directly. Otherwise page info is fetched first, and
     * the current URL is used as the link.
     */
    private void shareToFeed(String shareData, final String url) {
        if (hasShareData) {
            JsonStringBean webPageInfo = parseShareData(shareData);
            if (webPageInfo != null) {
                SharedContent content = new SharedContent(SharedContentType.WEBPAGE,
                        webPageInfo.getPart1(), webPageInfo.getPart2(),
                        webPageInfo.getPart3(), webPageInfo.getPart4());
                ActivityUtils.startCreateFeedActivity(activity, content, false, -1);
            }
            return;
        }
        loadingDialog.show();
        BusinessLogic.fetchWebPageInfo(url, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleShareInfo((JsonStringBean) obj);
            }

            public void handleShareInfo(final JsonStringBean webPageInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (webPageInfo != null) {
                            SharedContent content = new SharedContent(SharedContentType.WEBPAGE,
                                    webPageInfo.getPart1(), webPageInfo.getPart2(),
                                    url, webPageInfo.getPart4());
                            ActivityUtils.startCreateFeedActivity(activity, content, false, -1);
                        }
                    }
                });
            }

            @Override
            public void onFail(int err, String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
                ToastUtils.showBottom(activity, TextUtils.isEmpty(errMsg) ? "" : errMsg);
            }
        });
    }

    /**
     * Calls the page's appCallTask with an empty data object after a completed share.
     */
    private void notifyTaskComplete() {
        final JSONObject result = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            result.put("resultCode", 0);
            result.put("errorMsg", "");
            result.put("data", data);
        } catch (Exception e) {
        }

        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:appCallTask('" + result.toString() + "')");
            }
        });
    }

    /**
     * A second full-screen request while one is showing is refused by calling onCustomViewHidden
     * at once. Otherwise the video sits in a black container on the window decor above everything,
     * the status bar is hidden, and the screen turns to landscape. The callback is kept for
     * hideCustomView.
     */
    private void showCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        customViewContainer = new FullScreenContainer(activity);
        customViewContainer.addView(view, fullScreenParams);
        decor.addView(customViewContainer, fullScreenParams);
        customView = view;
        setFullScreen(false);
        customViewCallback = callback;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Reverses showCustomView in order: restore the status bar, remove the container, clear state,
     * tell the player it is hidden, show the page again, and return to portrait.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        setFullScreen(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * The parameter is inverted: false sets FLAG_FULLSCREEN and true clears it. The mask limits
     * the change to that one flag.
     */
    private void setFullScreen(boolean isHiddenTop) {
        int newUiOptions = isHiddenTop ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(newUiOptions, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait clears fullscreen and forces the status bar to show. Landscape does the
        // reverse, so rotating during video keeps the bars consistent.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }

    private boolean shouldSkipText(String text) {
        return false;
    }

    private void resetBridge() {

    }

    /**
     * Send handler used while the keyboard is open. It passes a null event name, so the page's
     * data object holds only "content".
     */
    private class SendClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            String comment = bottomBar.submitComment();
            if (!TextUtils.isEmpty(comment)) {
                sendDataToJs(null, comment);
            } else {
                ToastUtils.showBottom(activity, "");
            }
        }
    }


    /**
     * Black full-screen backdrop for page video. Returning true from onTouchEvent consumes touches
     * that reach it, so they do not fall through to the page beneath.
     */
    static class FullScreenContainer extends FrameLayout {

        public FullScreenContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }

    }
}
