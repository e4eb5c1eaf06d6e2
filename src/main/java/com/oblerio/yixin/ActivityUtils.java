/*
 * Builds Intents for the app's screens, web pages and system actions and launches them, so callers
 * only pass ids, flags and optional Bundles. Most helpers put named extras on an explicit Intent
 * and call startActivity or startActivityForResult. The web helpers go through startCustomWebView
 * into startCustomWebViewImplicit and decorateIntent, which write four webview_* extras; many of
 * them first ask BusinessLogic.getSystemConfigFromLocal for a configured URL that replaces a
 * built-in one. Some entry points check a local cache and otherwise fetch through BusinessLogic,
 * launching later from the success callback. Camera and phone features start only from
 * PermissionsUtil's permissionGranted callback, and the logout and login helpers share account
 * state through SessionStore, AppHelper and SessionManager.
 */
package com.oblerio.yixin;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.chat.ChatRoomImageViewerActivity;
import com.oblerio.yixin.chat.ChatWindowActivity;
import com.oblerio.yixin.chat.MultiImageViewerActivity;
import com.oblerio.yixin.chat.RedPacketDetailActivity;
import com.oblerio.yixin.chat.SimpleImageViewActivity;
import com.oblerio.yixin.chat.care.CreateCareHelperActivity;
import com.oblerio.yixin.chat.clinicaltrial.ClinicalTrialActivity;
import com.oblerio.yixin.chat.hybrid.HybridBusChatActivity;
import com.oblerio.yixin.chat.rtav.ScreenHelper;
import com.oblerio.yixin.chat.rtav.SingleChatRTAVActivity;
import com.oblerio.yixin.chat.rtav.groupchat.GroupChatRTAVActivity;
import com.oblerio.yixin.chat.trace.CreateDownTraceStepOneActivity;
import com.oblerio.yixin.chat.trace.SelectICD10Activity;
import com.oblerio.yixin.clinic.onlineclinic.OnlineClinicDocActivity;
import com.oblerio.yixin.clinic.onlineclinic.OnlineClinicPatientActivity;
import com.oblerio.yixin.clinic.patients.ContractPatientHistoryActivity;
import com.oblerio.yixin.clinic.patients.ExpiredContractPatientActivity;
import com.oblerio.yixin.clinic.patients.OffLineSignedRecordActivity;
import com.oblerio.yixin.clinic.patients.RenewContractedPatientActivity;
import com.oblerio.yixin.clinic.patients.SignServicePkgConfirmPaymentActivity;
import com.oblerio.yixin.clinic.patients.SignStatusSendedByDoc;
import com.oblerio.yixin.clinic.patients.SignedServicePkgActivity;
import com.oblerio.yixin.clinic.patients.TraceSignedMapActivity;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.MyCollectionActivity;
import com.oblerio.yixin.common.SelectPayment2Activity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.pref.AccountInfo;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.DeviceInfo;
import com.oblerio.yixin.common.utils.FinishActivityHelper;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.contact.FriendInfoDetailActivity;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.PushManager2;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.date.SessionManager;
import com.oblerio.yixin.core.facerecognize.FaceRecognizeActivity;
import com.oblerio.yixin.core.idcard.IDCardScanActivity;
import com.oblerio.yixin.core.model.AppPrivacyType;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.DoctorArticle;
import com.oblerio.yixin.core.model.EcgFile;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.core.model.HybridBusInfo;
import com.oblerio.yixin.core.model.LiveQuality;
import com.oblerio.yixin.core.model.ProductType;
import com.oblerio.yixin.core.model.PublicNumber;
import com.oblerio.yixin.core.model.RTAVInviteModel;
import com.oblerio.yixin.core.model.SharedContent;
import com.oblerio.yixin.core.model.SignedPatientTag;
import com.oblerio.yixin.core.model.SignedServicePkg;
import com.oblerio.yixin.core.model.SimpleECGData;
import com.oblerio.yixin.core.model.SystemConfigEnum;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.core.push.thirdparty.ThirdPartyPushManager;
import com.oblerio.yixin.discover.feed.CreateFeedActivity;
import com.oblerio.yixin.discover.feed.FeedDetailActivity;
import com.oblerio.yixin.discover.feed.PersonalFeedActivity;
import com.oblerio.yixin.discover.feed.imagetovideo.ImageToVideoActivity;
import com.oblerio.yixin.discover.feed.videocover.VideoCoverSelectorActivity;
import com.oblerio.yixin.game.GameCenterActivity;
import com.oblerio.yixin.healthlog.HealthLogActivity;
import com.oblerio.yixin.healthlog.HealthLogPeriodChartActivity;
import com.oblerio.yixin.healthlog.HealthLogWelcomeHeightActivity;
import com.oblerio.yixin.healthlog.heartrate.HeartRateMeasuringActivity;
import com.oblerio.yixin.iot.cancerscreening.CancerScreeningActivity;
import com.oblerio.yixin.iot.cancerscreening.CancerScreeningInfoActivity;
import com.oblerio.yixin.iot.ecgmac.parse.EcgReportParser;
import com.oblerio.yixin.iot.ecgmac.ui.EcgFileListActivity;
import com.oblerio.yixin.iot.ecgmac.ui.EcgInfoActivity;
import com.oblerio.yixin.iot.ecgmac.ui.EcgViewerActivity;
import com.oblerio.yixin.iot.magitor.activity.MagitorCurrentEcgActivity;
import com.oblerio.yixin.iot.oximeter.activity.OximeterMainActivity;
import com.oblerio.yixin.iot.wwk_2g.WWK2GActivity;
import com.oblerio.yixin.live.CreateConferenceLiveActivity;
import com.oblerio.yixin.live.CreateNormalLiveActivity;
import com.oblerio.yixin.live.LiveCenterActivity;
import com.oblerio.yixin.live.LiveMainActivity;
import com.oblerio.yixin.live.LiveRoomActivity;
import com.oblerio.yixin.live.LiveType;
import com.oblerio.yixin.live.search.LiveSearchResultActivity;
import com.oblerio.yixin.live.videoplayer.LiveVideoPlayerActivity;
import com.oblerio.yixin.login.CountryCodeSelectedActivity;
import com.oblerio.yixin.login.LoginActivity;
import com.oblerio.yixin.login.view.BaseLoginView;
import com.oblerio.yixin.me.FeedMsgActivity;
import com.oblerio.yixin.me.MessageListActivity;
import com.oblerio.yixin.me.MsgCenterActivity;
import com.oblerio.yixin.mission.FaceToFaceRecordActivity;
import com.oblerio.yixin.mission.MissionCenterActivity;
import com.oblerio.yixin.mission.MissionScoreListActivity;
import com.oblerio.yixin.setting.ContactUsActivity;
import com.oblerio.yixin.setting.informationgather.IndividualInfoGatherActivity;
import com.oblerio.yixin.setting.informationgather.UserInfoGatherActivity;
import com.oblerio.yixin.videoconference.VideoConferenceActivity;
import com.oblerio.yixin.videoconference.VideoConferenceMainActivity;
import com.oblerio.yixin.videoconference.remoteconsultation.RemoteConsultActivity;
import com.oblerio.yixin.yugenews.DocArticleActivity;
import com.oblerio.yixin.yugenews.YugeNewsActivity;
import com.oblerio.yixin.yugenews.writearticle.WriteArticleActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity Helper
 */
public class ActivityUtils {

    /**
     * 通过Uri打开外部页面
     */
    public static void startActivityWebView(Activity activity, String url) {
        // Parses the string into a Uri and hands it to whatever app handles ACTION_VIEW for it.
        // Any exception, including ActivityNotFoundException when no app can open the Uri, is
        // printed and swallowed, so the caller gets no sign that nothing opened.
        try {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 相机扫描
     */
    public static void startCaptureActivity(final Activity activity, final int requestCode, final Bundle bundle) {
        // Asks for CAMERA through PermissionsUtil, giving a title and an explanation for the user.
        // The Intent is built only inside permissionGranted, so nothing starts until the user
        // grants the permission.
        PermissionsUtil.requestPermissions(
                activity,
                "相机权限使用说明",
                "康桥健康想使用您的相机，用于后续的扫一扫与拍照功能",
                new PermissionCallback() {
                    @Override
                    public void permissionGranted(String[] permission) {
                        Intent intent = new Intent(activity, ChildCaptureActivity.class);
                        // An optional caller Bundle is copied onto the Intent as extras so the
                        // capture screen can read caller settings; null is skipped.
                        if (bundle != null) {
                            intent.putExtras(bundle);
                        }
                        // requestCode -1 means no result is wanted. For example
                        // startCaptureActivity(a, -1, null) uses a plain startActivity, while a
                        // code of 100 makes the capture screen's result arrive in a's
                        // onActivityResult with code 100.
                        if (requestCode == -1) {
                            activity.startActivity(intent);
                        } else {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }

                    @Override
                    public void permissionDenied(String[] permission) {
                        // Denial starts nothing and only shows a toast, using the application
                        // instance as the toast context instead of the activity.
                        ToastUtils.showBottom(YixinApplication.instance, "请允许摄像头权限");
                    }
                },
                new String[]{Manifest.permission.CAMERA}
        );
    }

    /**
     * Passes the library module directory under lib_module_dir, the same key that
     * startCreateNormalLiveActivity and startLivePushActivity write.
     */
    public static void startCreateConferenceLiveActivity(Activity activity, String libModuleDir) {
        Intent intent = new Intent(activity, CreateConferenceLiveActivity.class);
        intent.putExtra("lib_module_dir", libModuleDir);
        activity.startActivity(intent);
    }

    /**
     * 启动健康日志界面，未完成引导时进入身高填写界面
     */
    public static void startHealthLogActivity(Activity activity, boolean hasHealthLogProfile) {
        Intent intent;
        // Without a health log profile the user is sent to the height entry screen instead of the
        // log itself. Either target receives the current account id read from SessionStore under
        // accountId.
        if (hasHealthLogProfile) {
            intent = new Intent(activity, HealthLogActivity.class);
        } else {
            intent = new Intent(activity, HealthLogWelcomeHeightActivity.class);
        }
        intent.putExtra("accountId", SessionStore.getAccountId(activity));
        activity.startActivity(intent);
    }

    /**
     * 启动聊天图片全屏显示界面
     */
    public static void startSimpleImageViewerActivity(Context context, String currentImageUrl, List<String> imageUrlList) {
        // Delegates with needDownLoad set to true.
        startSimpleImageViewerActivity(context, currentImageUrl, imageUrlList, true);
    }

    /**
     * 启动聊天图片全屏显示界面
     */
    public static void startSimpleImageViewerActivity(Context context, String currentImageUrl, List<String> imageUrlList, boolean needDownLoad) {
        // The Intent is created before validation; when the current URL is empty it is simply
        // dropped.
        Intent intent = new Intent(context, SimpleImageViewActivity.class);
        // An empty or null current URL aborts with a toast before anything starts.
        if (TextUtils.isEmpty(currentImageUrl)) {
            ToastUtils.showBottom(context, "无法预览");
            return;

        }
        // URLs that FrescoImageLoader does not treat as resource URIs are rewritten to their
        // medium-size form by ChatMessageUtils, so the viewer opens the medium image; resource
        // URIs pass through unchanged.
        if (!FrescoImageLoader.isResourceUri(currentImageUrl)) {
            currentImageUrl = ChatMessageUtils.getMediumImageUrl(currentImageUrl);
        }
        intent.putExtra("currentImageUrl", currentImageUrl);

        ArrayList<Uri> uriList = new ArrayList<>();
        // Builds the Uri list. Each non-empty entry starting with http is parsed as it is, other
        // entries are first mapped to their medium URL, and empty entries are dropped. With a null
        // or empty list the viewer still gets a one-item list holding the already rewritten
        // current image; for example a current URL of a.jpg with a null list gives a list holding
        // only the medium URL of a.jpg.
        if (imageUrlList != null && !imageUrlList.isEmpty()) {
            for (String imageUrl : imageUrlList) {
                if (!TextUtils.isEmpty(imageUrl)) {
                    if (imageUrl.startsWith("http") || imageUrl.startsWith("https")) {
                        uriList.add(Uri.parse(imageUrl));
                    } else {
                        uriList.add(Uri.parse(ChatMessageUtils.getMediumImageUrl(imageUrl)));
                    }
                }
            }
        } else {
            uriList.add(Uri.parse(currentImageUrl));
        }
        intent.putExtra("imageUris", uriList);
        // The download flag is always written, so the viewer sees true or false explicitly.
        intent.putExtra("needDownload", needDownLoad);
        context.startActivity(intent);
    }

    /**
     * Delegates with needDownload set to true.
     */
    public static void startMultiImageViewerActivity(Context context, String currentImageUrl, ArrayList<String> urlList,
                                                     boolean isLandscape) {
        startMultiImageViewerActivity(context, currentImageUrl, urlList, isLandscape, true);
    }

    public static void startMultiImageViewerActivity(
            Context context,
            String currentImageUrl,
            ArrayList<String> urlList,
            boolean isLandscape,
            boolean needDownload
    ) {
        // Unlike the simple viewer, URLs are passed on unchanged and the list is neither filtered
        // nor checked for empty entries; only an empty current URL stops the launch, with a toast.
        Intent intent = new Intent(context, MultiImageViewerActivity.class);
        if (TextUtils.isEmpty(currentImageUrl)) {
            ToastUtils.showBottom(context, "无法预览");
            return;
        }
        // isLandscape is added only when true, so in the portrait case the key is absent rather
        // than false.
        if (isLandscape) {
            intent.putExtra("isLandscape", true);
        }
        intent.putExtra("needDownload", needDownload);
        intent.putExtra("currentImageUrl", currentImageUrl);
        // The list goes in as given; a null list is stored as null under urlList.
        intent.putExtra("urlList", urlList);
        context.startActivity(intent);
    }


    /**
     * 全屏显示会话图片
     */
    public static void startChatRoomImageViewerActivity(Context context, String currentImageUrl, String channelId) {
        // Passes the image URL and the conversation's channel id; no validation is done here, so
        // an empty URL still opens the viewer.
        Intent intent = new Intent(context, ChatRoomImageViewerActivity.class);
        intent.putExtra("currentImageUrl", currentImageUrl);
        intent.putExtra("channelId", channelId);
        context.startActivity(intent);
    }

    /**
     * 查看用户信息
     */
    public static void startFriendInfoDetailActivity(Context context, String friendID, int accountType, int fromCreateChat) {
        // The friend id is stored under accountId, the key several other helpers here also use for
        // account ids.
        Intent intent = new Intent(context, FriendInfoDetailActivity.class);
        intent.putExtra("accountId", friendID);
        intent.putExtra("accountType", accountType);
        // A non-zero fromCreateChat is used as the request code, but only when the context is an
        // Activity. With 0, or with a non-Activity context, the detail page starts without
        // returning a result.
        if (fromCreateChat != 0 && context instanceof Activity){
            ((Activity)context).startActivityForResult(intent, fromCreateChat);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 新建随访信息
     */
    public static void startCreateDownTraceActivity(Context context, String friendID, int accountType) {
        Intent intent = new Intent(context, CreateDownTraceStepOneActivity.class);
        // accountId and accountType are added only for a non-empty friend id, so the screen can
        // also be opened with neither extra set.
        if (!TextUtils.isEmpty(friendID)) {
            intent.putExtra("accountId", friendID);
            intent.putExtra("accountType", accountType);
        }
        context.startActivity(intent);
    }

    public static void startCreateCareHelperActivity(Context context, String friendID, int accountType) {
        // Same rule as the follow-up screen above: both account extras are written only when the
        // friend id is non-empty.
        Intent intent = new Intent(context, CreateCareHelperActivity.class);
        if (!TextUtils.isEmpty(friendID)) {
            intent.putExtra("accountId", friendID);
            intent.putExtra("accountType", accountType);
        }
        context.startActivity(intent);
    }

    /**
     * 启动公众号UI界面
     *
     * @param publicNumberId 公众号ID
     */
    public static void startPublicNumberUI(
            final Activity activity,
            final String publicNumberId,
            boolean isShowDialog
    ) {
        // The dialog is created up front but shown only when a fetch is needed and isShowDialog is
        // true. Both fetch callbacks dismiss it, which does no harm when it was never shown.
        final LoadingDialog loadingDialog = LoadingDialog.create(activity, "正在加载信息...");
        //公众号对应的会话id
        final String channelId = ChatMessageUtils.buildPublicNumberSessionId(activity, publicNumberId);
        // A cached public number is used only if its menu for this activity is non-empty. A
        // missing entry or an empty menu forces BusinessLogic.fetchPublicNumber, and only its
        // success callback opens the screen.
        PublicNumber publicNumber = BusinessLogic.getPublicNumberFromLocal(publicNumberId);
        if (publicNumber == null || publicNumber.getMenu(activity).isEmpty()) {
            if (isShowDialog) {
                loadingDialog.show();
            }
            // The channel id computed before the fetch is captured by the callback, so the screen
            // opens with the same session id whether the data came from cache or network.
            BusinessLogic.fetchPublicNumber(publicNumberId, true, new ResultCallback<PublicNumber>() {
                @Override
                public void onSuccess(PublicNumber publicNumber) {
                    loadingDialog.dismiss();
                    startPublicNumberUIImmediately(activity, channelId, publicNumber);
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    // On failure the screen is not opened. Concatenating an empty string turns a
                    // null message into the text null instead of passing null to the toast.
                    ToastUtils.showBottom(activity, errorMessage + "");
                    loadingDialog.dismiss();
                }
            });
        } else {
            startPublicNumberUIImmediately(activity, channelId, publicNumber);
        }
    }

    /**
     * The target Activity class is resolved at runtime from the class name of the public number's
     * concrete type, so which screen opens depends on that type. The result comes back with
     * request code 300, the same code startHybridBusUIImmediately uses.
     */
    private static void startPublicNumberUIImmediately(final Activity activity, final String channelId, final PublicNumber publicNumber) {
        Class activityName = null;
        Intent intent = new Intent();
        try {
            activityName = Class.forName(publicNumber.getPublicNumberConcreteType().getClassName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        intent.setClass(activity, activityName);
        // The whole PublicNumber object travels as an extra next to the channel id, so the opened
        // screen does not need to fetch it again.
        intent.putExtra("publicNumber", publicNumber);
        intent.putExtra("channelId", channelId);
        activity.startActivityForResult(intent, 300);
    }

    /**
     * 打开H5页面
     *
     * @param title 标题
     * @param url   连接
     */
    public static void startCustomWebView(Context context, String title, String url) {
        // Short form that shows the title bar at all times and adds the right-hand button.
        startCustomWebView(context, title, url, true, true);
    }

    /**
     * 打开H5页面，直接把bundle 传进中
     */
    public static void startCustomWebViewWithBundle(Context context, String url, Bundle bundle) {
        // Copies every extra of the caller's bundle first; decorateIntent then writes an empty
        // title, the URL and both flags as false, so those four keys override any same-named keys
        // in the bundle.
        Intent intent = new Intent(context, CustomWebViewActivity.class);
        intent.putExtras(bundle);
        startCustomWebViewImplicit(context, intent, "", url, false, false);
    }

    /**
     * 打开H5页面，可定制标题头
     */
    public static void startCustomWebView(
            Context context,
            String title,
            String url,
            boolean isShowTitleBarAlways,
            boolean hasRightButton) {
        // An explicit Intent for CustomWebViewActivity, decorated by the shared implicit path
        // below.
        Intent intent = new Intent(context, CustomWebViewActivity.class);
        startCustomWebViewImplicit(context, intent, title, url, isShowTitleBarAlways, hasRightButton);
    }

    /**
     * @param isShowTitleBarAlways 标题头是否一直显示
     * @param hasRightButton       标题头是否有右上角按钮
     */
    public static void startCustomWebViewImplicit(
            Context context,
            Intent intent,
            String title,
            String url,
            boolean isShowTitleBarAlways,
            boolean hasRightButton) {
        //隐式传递Intent时，为了保证url的有效性，不允许为空
        if (intent == null || TextUtils.isEmpty(url)) {
            // A null Intent and an empty URL both end the call silently, with no toast and no log.
            return;
        }
        // decorateIntent writes into the Intent it receives and returns that same instance.
        intent = decorateIntent(intent, title, url, isShowTitleBarAlways, hasRightButton);
        context.startActivity(intent);
    }


    /**
     * @param intent               Intent实例
     * @param title                自定义标题
     * @param url                  url地址
     * @param isShowTitleBarAlways 标题头是否一直显示
     * @param hasRightButton       标题头是否有右上角按钮
     */
    private static Intent decorateIntent(Intent intent, String title, String url, boolean isShowTitleBarAlways, boolean hasRightButton) {
        // These four keys are also written by hand in gotoRemoteConsultReportWebViewActivity, so
        // renaming one here must be matched there.
        intent.putExtra("webview_custom_title", title);
        intent.putExtra("webview_url", url);
        intent.putExtra("webview_is_show_titlebar_always", isShowTitleBarAlways);
        intent.putExtra("webview_is_show_titlebar_right_btn", hasRightButton);
        return intent;
    }

    public static void startChatWindowActivity(Activity parent, String channelId) {
        // Does not open a chat screen directly: it starts HomeActivity with the channel id under
        // chat_message_channel_id and leaves the routing to HomeActivity.
        Intent intent = new Intent(parent, HomeActivity.class);
        intent.putExtra("chat_message_channel_id", channelId);
        parent.startActivity(intent);
    }

    /**
     * 跳转到待处理随访列表
     */
    public static void startUnhandledDownTraceActivity(Context parent, String channelId) {
        // Same routing pattern through HomeActivity, keyed by unhandled_down_trace_channel_id.
        Intent intent = new Intent(parent, HomeActivity.class);
        intent.putExtra("unhandled_down_trace_channel_id", channelId);
        parent.startActivity(intent);
    }



    /**
     * 按签约状态跳转首页中的签约服务列表
     */
    public static void startSignedServiceActivity(Context parent, String status) {
        // Starts HomeActivity with the status under signed_service_status; the status string is
        // passed as given.
        Intent intent = new Intent(parent, HomeActivity.class);
        intent.putExtra("signed_service_status", status);
        parent.startActivity(intent);
    }

    /**
     * 判断activity是否存在
     */
    public static boolean isActivityExist(Activity activity){
        // On devices where DeviceInfo.isPreJellyBean43 is true only null and finishing are
        // checked, since Activity.isDestroyed is not available on the oldest API levels; otherwise
        // a destroyed activity also counts as absent.
        if (DeviceInfo.isPreJellyBean43()) {
            if (activity == null || activity.isFinishing()) {
                return false;
            }
        } else {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }
        }
        // Reached only for a non-null activity that is neither finishing nor, where checked,
        // destroyed.
        return true;
    }

    /**
     * 添加快捷方式
     */
    public static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    /**
     * Below Android O the legacy launcher broadcast ACTION_ADD_SHORTCUT is sent; from O on a pin
     * request goes through ShortcutManager. Both shortcuts open SplashActivity with busType under
     * online_business_type, so the splash screen can route to the chosen business.
     */
    public static void addShortcut(Context context, String shortcutName, Bitmap iconBitmap, int resId, String busType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // The duplicate extra set to false asks the launcher not to add a second copy of an
            // existing shortcut.
            Intent addShortcutIntent = new Intent(ACTION_ADD_SHORTCUT);
            // 是否允许重复创建
            addShortcutIntent.putExtra("duplicate", false);
            // 快捷方式的名称
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
            // A bitmap icon wins over the resource id; with no bitmap and resId -1 the broadcast
            // carries no icon extra at all.
            if (iconBitmap != null) {
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
            } else if (resId != -1) {
                Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, resId);
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            }

            //添加快捷方式操作
            Intent myIntent = new Intent(Intent.ACTION_MAIN);
            // The launch Intent is ACTION_MAIN with the launcher category aimed at SplashActivity,
            // so tapping the shortcut enters through the normal start screen.
            myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            myIntent.setClass(context, SplashActivity.class);
            myIntent.putExtra("online_business_type", busType);
            // 点击快捷图片，运行的程序主入口
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
            // The success toast is shown right after sending the broadcast; no reply from the
            // launcher is awaited, so it shows even if the launcher ignores the request.
            context.sendBroadcast(addShortcutIntent);
            ToastUtils.showBottom(context, "已成功添加到桌面");
        } else {
            // On O and later the launch Intent uses ACTION_VIEW instead of ACTION_MAIN, still with
            // the launcher category and SplashActivity as target.
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            myIntent.setClass(context, SplashActivity.class);
            myIntent.putExtra("online_business_type", busType);
            ShortcutManager shortcutManager = (ShortcutManager)context.getSystemService(Context.SHORTCUT_SERVICE);
            // When the service is missing or pinning is unsupported nothing happens, and this
            // branch shows no toast either way.
            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                // The shortcut id is the decimal hash of busType, so one busType always maps to
                // one id; for example busType a gives id 97. Here only resId supplies the icon,
                // iconBitmap is not used, and busType must be non-null.
                ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(context, String.valueOf(busType.hashCode()))//添加快捷方式
                        .setShortLabel(shortcutName)
                        .setLongLabel(shortcutName)
                        .setIcon(Icon.createWithResource(context, resId))
                        .setIntent(myIntent)
                        .build();
                // The PendingIntent wraps the same launch Intent and its IntentSender is handed to
                // requestPinShortcut as the callback fired after pinning.
                PendingIntent successCallback = PendingIntent.getBroadcast(context, 0,
                        myIntent, 134217728);
                shortcutManager.requestPinShortcut(pinShortcutInfo, successCallback.getIntentSender());
            }
        }

    }

    public static void logoutAppAndRelogin(final Activity activity) {
        // With a stored account the third-party push token is checked first. Success and failure
        // both lead to the same logout, so the check only delays it; without a stored account the
        // logout runs at once.
        if (!TextUtils.isEmpty(SessionStore.getAccountPref(activity))) {
            ThirdPartyPushManager.getInstance().checkToken(activity, new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    logoutAppAndReloginImmediately(activity);
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    logoutAppAndReloginImmediately(activity);
                }
            });
        } else {
            logoutAppAndReloginImmediately(activity);
        }
    }

    private static void logoutAppAndReloginImmediately(Activity activity) {
        // Disconnects push, clears the stored account and resets session state before any screen
        // is opened, so the login screen starts with no active account.
        PushManager2.disconnect(activity);
        SessionStore.setAccountPref(activity, "");
        AppHelper.resetSessionState(activity);

        // Saves mask flag 1, where logoutAppAndSwitchRole saves 0, and resets the home tab index
        // to the first tab for the next session.
        AppHelper.saveMaskFlag("1");
        SessionManager.saveHomeTabIndex(activity, 0);

        // Login is started before any finishing happens, so a screen is already on its way when
        // this activity and the broadcast receivers close theirs.
        startLoginActivity(activity);

        // Receivers registered on LocalBroadcastManager for this action are told to finish. The
        // calling activity finishes next, and FinishActivityHelper then sends its own finish
        // broadcast.
        Intent intent = new Intent("com.oblerio.yixin.finish_homeactivity");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        activity.finish();
        FinishActivityHelper.sendFinishBroadcast(activity);
    }

    /**
     * Overload that asks for a result with the caller's code; the one below starts the scanner
     * without a result.
     */
    public static void startIDCardScanActivity(Activity activity, int code) {
        Intent intent = new Intent(activity, IDCardScanActivity.class);
        activity.startActivityForResult(intent, code);
    }


    public static void startIDCardScanActivity(Activity activity) {
        Intent intent = new Intent(activity, IDCardScanActivity.class);
        activity.startActivity(intent);
    }


    public static void gotoYubiDetailWebViewActivity(Context context) {
        // The built-in ApiEndpoints URL is replaced by the configured AccountCashDetail value when
        // that value is non-empty, a pattern several helpers below repeat.
        String url = ApiEndpoints.accountCashDetailUrl;
        String temp = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.AccountCashDetail);
        if (!TextUtils.isEmpty(temp)) {
            url = temp;
        }
        startCustomWebView(context, "渔币明细", url, false, false);
        // After the page is started, a wallet privacy-collection event is reported with a null
        // payload.
        DataReportManager.getInstance().reportPrivacyCollect(AppPrivacyType.WALLET, null);
    }

    public static void gotoRecordHealthLogSleepTimeWebViewActivity(Context context, String accountId) {
        // The built-in URL embeds accountId through %s. A configured RecordSleep URL instead gets
        // targetAccountId added by AppHelper.appendUrlParams, so the configured value needs no
        // placeholder.
        String url = String.format("https://ms.example/health/dist/apps/sleepQuality/sleepQualityApp/app.sleepQualityApp.html?targetAccountId=%s&yg_showTitle=0#/firstPage", accountId);
        String temp = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.RecordSleep);
        if (!TextUtils.isEmpty(temp)) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("targetAccountId", accountId);
            url = AppHelper.appendUrlParams(temp, hashMap);
        }
        startCustomWebView(context, "睡眠情况", url, false, false);
    }

    /**
     * 亲属帐号管理
     */
    public static void gotoRelativeAccountWebViewActivity(Context context, String accountId) {
        String url = ApiEndpoints.relativesAccountUrl;
        // The account id is added after a hash as a route fragment, not as a query parameter; for
        // example id 42 gives the base URL followed by #/?accountId=42. A configured base gets the
        // same suffix.
        url += "#/?accountId=" + accountId;
        String temp = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.RelativesAccount);
        if (!TextUtils.isEmpty(temp)) {
            url = temp + "#/?accountId=" + accountId;
        }
        startCustomWebView(context, "亲属帐号", url, false, false);
    }

    /**
     * 分级诊疗记录
     */
    public static void gotoRecordListWebViewActivity(Context context) {
        // The configured AppointRecordList value, when non-empty, replaces the built-in
        // ApiEndpoints URL.
        String url = ApiEndpoints.recordListDoctorUrl;
        String temp = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.AppointRecordList);
        if (!TextUtils.isEmpty(temp)) {
            url = temp;
        }
        startCustomWebView(context, "分级诊疗记录", url, false, false);
    }

    public static void gotoUserAgreementWebViewActivity(Context context) {
        // This page has no configured override and always uses ApiEndpoints.userPolicyUrl, with
        // the title bar always shown and no right button.
        String url = ApiEndpoints.userPolicyUrl;
        startCustomWebView(context, "用户协议、用户授权协议", url, true, false);
    }

    public static void gotoPrivacyStatementWebViewActivity(Context context) {
        String url = ApiEndpoints.privacyPolicyUrl;
        // The privacy statement's override is read from the UserAgreement config key, not a
        // privacy-specific one.
        String temp = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.UserAgreement);
        if (!TextUtils.isEmpty(temp)) {
            url = temp;
        }
        startCustomWebView(context, "隐私声明条款", url, true, false);
    }

    public static void gotoThirdPartyWebViewActivity(Context context) {
        // No configured override; the URL comes straight from ApiEndpoints.thirdPartyUrl.
        String url = ApiEndpoints.thirdPartyUrl;
        startCustomWebView(context, "个人信息共享清单", url, true, false);
    }

    public static void gotoSignDocAgreementWebViewActivity(Context context) {
        String url = ApiEndpoints.signedAgreementIntroUrl;
        // Override read from SignDoctorAgreement; the title bar is always shown.
        String temp = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.SignDoctorAgreement);
        if (!TextUtils.isEmpty(temp)) {
            url = temp;
        }
        startCustomWebView(context, "康桥签约医生服务协议", url, true, false);
    }

    public static void gotoSigningProtocolWebViewActivity(Context context, String signedId) {
        String url = ApiEndpoints.signedAgreementUrl;
        // The built-in path appends signedId= and the id directly onto signedAgreementUrl, so it
        // relies on that URL ending where a parameter can follow. A configured SignDoctorInput URL
        // gets signedId through appendUrlParams instead.
        url += "signedId=" + signedId;
        String temp = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.SignDoctorInput);
        if (!TextUtils.isEmpty(temp)) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("signedId", signedId);
            url = AppHelper.appendUrlParams(temp, hashMap);
        }
        startCustomWebView(context, "签约协议", url, true, false);
    }

    /**
     * 医生端帮助与问题
     */
    public static void gotoDocHelpWebViewActivity(Context context) {
        String url = ApiEndpoints.helpDlistUrl;
        // Uses the three-argument startCustomWebView, so unlike gotoRecordListWebViewActivity the
        // title bar is always shown and the right button is present.
        String temp = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.HelpAndProblem);
        if (!TextUtils.isEmpty(temp)) {
            url = temp;
        }
        startCustomWebView(context, "使用帮助&常见问题", url);
    }

    /**
     * 用户端帮助与问题
     */
    public static void gotoUserHelpWebViewActivity(Context context) {
        String url = ApiEndpoints.helpListUrl;
        // User-side counterpart of the doctor help page, reading the AppHelp config key and
        // ApiEndpoints.helpListUrl.
        String temp = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.AppHelp);
        if (!TextUtils.isEmpty(temp)) {
            url = temp;
        }
        startCustomWebView(context, "使用帮助&常见问题", url);
    }

    /**
     * 跳转公共卫生服务记录表
     */
    public static void gotoPublicHealthListWebViewActivity(Context context, String accountId) {
        // Same shape as the sleep page: the built-in URL embeds accountId through %s, while a
        // configured GetPublicHealthList URL gets targetAccountId appended.
        String url = String.format(
                "https://ms.example/health/dist/apps/serviceRecord/serviceRecordApp/app.serviceRecordApp.html?targetAccountId=%s&yg_showTitle=0#/",
                accountId
        );
        String temp = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.GetPublicHealthList);
        if (!TextUtils.isEmpty(temp)) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("targetAccountId", accountId);
            url = AppHelper.appendUrlParams(temp, hashMap);
        }
        startCustomWebView(context, "公共卫生服务记录表", url);
    }

    /**
     * 带图文章编辑界面
     */
    public static void startWriteArticleActivityForResult(Activity activity, DoctorArticle article) {
        // A null article opens an empty editor, while a given article is passed under docArticle
        // for editing. The result returns with request code 302.
        Intent intent = new Intent(activity, WriteArticleActivity.class);
        if (article != null) {
            intent.putExtra("docArticle", article);
        }
        activity.startActivityForResult(intent, 302);
    }

    /**
     * 开处方
     */
    public static void gotoPrescriptionWebViewActivity(Context context, String caseId) {
        // caseId is sent under the targetAccountId parameter in both the built-in and the
        // configured URL.
        String url = String.format("https://ms.example/authorize/dist/view/prescription.html?targetAccountId=%s&yg_showTitle=0#/diagnosis", caseId);
        String temp = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.Prescription);
        if (!TextUtils.isEmpty(temp)) {
            Map<String, String> hsps = new HashMap<>();
            hsps.put("targetAccountId", caseId);
            url = AppHelper.appendUrlParams(temp, hsps);
        }
        startCustomWebView(context, "开处方", url, false, false);
    }

    public static void startTraceSignedMapActivity(Context context, String url, String targetPatientAccountId, String targetDoctorAccountId) {
        // The url argument is stored under locationInfo, next to the patient and doctor account
        // ids.
        Intent intent = new Intent(context, TraceSignedMapActivity.class);
        intent.putExtra("locationInfo", url);
        intent.putExtra("targetPatientAccountId", targetPatientAccountId);
        intent.putExtra("targetDoctorAccountId", targetDoctorAccountId);
        context.startActivity(intent);
    }


    /**
     * 启动红包详情
     *
     * @param name        标题
     * @param redpacket   类型
     */
    public static void startRedPacketDetailActivity(Context c, String name, String redpacketId, String redpacket) {
        // The argument named redpacket is stored as redPacketType and name as redPacketTitle.
        Intent intent = new Intent(c, RedPacketDetailActivity.class);
        intent.putExtra("redPacketId", redpacketId);
        intent.putExtra("redPacketType", redpacket);
        intent.putExtra("redPacketTitle", name);
        c.startActivity(intent);
    }

    //服务包列表
    public static void startSignServicePkgActivity(Activity activity, String signedId, String docAccountId,
                                                   List<SignedServicePkg> signedServicePkgList, Map<String, String> hadPaymentSignedServicePkgMap,
                                                   boolean isFromContractedApply, SignStatusSendedByDoc signStatusSendedByDoc, int requestCode) {
        // The list and map are cast to Serializable for putExtra, so the concrete objects passed
        // in must implement Serializable, as ArrayList and HashMap do; any other instance fails
        // with a ClassCastException here.
        Intent intent = new Intent();
        intent.setClass(activity, SignedServicePkgActivity.class);
        intent.putExtra("signedId", signedId);
        intent.putExtra("docAccountId", docAccountId);
        intent.putExtra("signedServicePkgList", (Serializable) signedServicePkgList);
        intent.putExtra("hadPaymentSignedServicePkgMap", (Serializable) hadPaymentSignedServicePkgMap);
        intent.putExtra("fromContractedApply", isFromContractedApply);
        // The SignStatusSendedByDoc value goes in under signStatus, and the result returns with
        // the caller's request code.
        intent.putExtra("signStatus", signStatusSendedByDoc);
        activity.startActivityForResult(intent, requestCode);
    }

    //确认支付界面
    public static void startSignServicePkgConfirmPaymentActivity(Activity activity, SignedServicePkg signedServicePkg, String signedId, int requestCode, boolean isFromContractedApply) {
        // This screen receives its flag under isFromContractedApply, while
        // startSignServicePkgActivity writes fromContractedApply, so each receiver must read the
        // key written here.
        Intent intent = new Intent();
        intent.setClass(activity, SignServicePkgConfirmPaymentActivity.class);
        intent.putExtra("signedServicePkg", signedServicePkg);
        intent.putExtra("signedId", signedId);
        intent.putExtra("isFromContractedApply", isFromContractedApply);
        activity.startActivityForResult(intent, requestCode);
    }


    public static void startYugeNewsActivity(Context context) {
        // Plain start with no extras.
        context.startActivity(new Intent(context, YugeNewsActivity.class));
    }

    public static void startYugeNewsActivityForResult(Activity activity, int requestCode) {
        // Same screen as above, but its result returns with the caller's code.
        activity.startActivityForResult(new Intent(activity, YugeNewsActivity.class), requestCode);
    }

    public static void startMissionCenterActivity(Context context) {
        // Plain start with no extras.
        context.startActivity(new Intent(context, MissionCenterActivity.class));
    }

    public static void startSignedRecordActivity(Context context) {
        // The method name says signed record, but the target is FaceToFaceRecordActivity.
        context.startActivity(new Intent(context, FaceToFaceRecordActivity.class));
    }

    public static void startMissionScoreListActivity(Context context) {
        context.startActivity(new Intent(context, MissionScoreListActivity.class));
    }

    public static void startPointMallActivity(Context context) {
        // There is no empty check here: whatever PointMall holds is passed on, and when it is
        // empty startCustomWebViewImplicit returns without opening anything.
        String url = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.PointMall);
        startCustomWebView(context, "康桥商城", url);
    }

    public static void startGameCenterActivity(Context context) {
        context.startActivity(new Intent(context, GameCenterActivity.class));
    }

    public static void startEcgFileViewerActivity(Context context, EcgFile ecgFile, boolean isFromFileList,
                                                  boolean fromChatWindow, Bundle bundle) {
        // The EcgFile goes in whole, followed by the optional bundle, whose keys could override
        // ecgFile, isFromFileList or isFromChatWindow if they share those names.
        Intent intent = new Intent(context, EcgViewerActivity.class);
        intent.putExtra("ecgFile", ecgFile);
        intent.putExtra("isFromFileList", isFromFileList);
        intent.putExtra("isFromChatWindow", fromChatWindow);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Parses the file on the calling thread with EcgReportParser.parseSimpleEcg. A null parse
     * result returns false and nothing is launched.
     */
    public static boolean startEcgFileViewerActivityAsync(Context context, String ecgFilePath, boolean isFromFileList,
                                                          boolean fromChatWindow, Bundle bundle) {
        EcgFile ecgFile = new EcgFile();
        ecgFile.setLocalPath(ecgFilePath);
        SimpleECGData simpleECGData = EcgReportParser.parseSimpleEcg(new File(ecgFilePath));
        if (simpleECGData == null) {
            return false;
        }
        ecgFile.setSimpleECGData(simpleECGData);

        // Only views opened outside the chat window save the parsed data through
        // BusinessLogic.saveSimpleEcgData.
        if (!fromChatWindow) {
            //非聊天窗口查看时在此保存心电数据
            BusinessLogic.saveSimpleEcgData(simpleECGData);
        }
        // Returns true once the viewer has been started with the EcgFile holding both the local
        // path and the parsed data.
        ActivityUtils.startEcgFileViewerActivity(context, ecgFile, isFromFileList, fromChatWindow, bundle);
        return true;
    }

    public static void startEcgMedicalProfile(Context c, String recordId) {
        // Routes through HomeActivity with the record id under view_ecg_medical_profile.
        Intent intent = new Intent(c, HomeActivity.class);
        intent.putExtra("view_ecg_medical_profile", recordId);
        c.startActivity(intent);
    }

    public static void startMagitorCurrentActivity(Context context, Bundle bundle) {
        // Below LOLLIPOP the feature is refused with a long toast; the level is read from
        // DeviceInfo.sdkInt rather than Build.VERSION.SDK_INT.
        if (DeviceInfo.sdkInt < Build.VERSION_CODES.LOLLIPOP) {
            ToastUtils.showBottomWithDuration(context, "该功能需要手机Android版本>=5.0", Toast.LENGTH_LONG);
            return;
        }

        Intent intent = new Intent(context, MagitorCurrentEcgActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public static void startOximeterActivity(Context context, Bundle bundle) {
        // Same version gate as the monitor screen above, with the same long toast.
        if (DeviceInfo.sdkInt < Build.VERSION_CODES.LOLLIPOP) {
            ToastUtils.showBottomWithDuration(context, "该功能需要手机Android版本>=5.0", Toast.LENGTH_LONG);
            return;
        }

        Intent intent = new Intent(context, OximeterMainActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * 启动选择支付方式界面
     */
    public static void startSelectPaymentActivity(
            Activity activity,
            ProductType footer,
            String businessNo,
            String hospitalId

    ) {
        // Checks run in order: product type first, then business number. Each failure shows its
        // own toast and starts nothing.
        if (footer == null) {
            ToastUtils.showBottom(activity, "商品类型不能为空");
            return;
        }

        if (TextUtils.isEmpty(businessNo)) {
            ToastUtils.showBottom(activity, "商品单号不能为空");
            return;
        }
        Intent intent = new Intent(activity, SelectPayment2Activity.class);
        JSONObject paymentParams = null;
        try {
            // payment_param carries JSON text with app, businessNo, subject, totalAmount and
            // hospitalId. A null hospitalId makes JSONObject.put drop that key rather than store a
            // null value.
            paymentParams = new JSONObject();
            paymentParams.put("app", footer.getApp());
            paymentParams.put("businessNo", businessNo);
            paymentParams.put("subject", footer.getSubject());
            paymentParams.put("totalAmount", footer.getTotalAmount());
            paymentParams.put("hospitalId", hospitalId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("payment_param", paymentParams.toString());
        // The payment result returns with request code 301.
        activity.startActivityForResult(intent, 301);
    }

    public static void startGameCenterActivity(Activity activity) {
        // Activity overload with the same Intent as the Context version.
        activity.startActivity(new Intent(activity, GameCenterActivity.class));
    }

    public static void startGameCenterActivityForResult(Activity activity, int requestCode) {
        // Result variant of the game center launch, using the caller's code.
        activity.startActivityForResult(new Intent(activity, GameCenterActivity.class), requestCode);
    }

    public static void startOfflineSignedActivity(Activity activity) {
        // Plain start with no extras.
        activity.startActivity(new Intent(activity, OffLineSignedRecordActivity.class));
    }

    public static void gotoIntegralStrategyHelpWebViewActivity(Context context) {
        // Opens only when IntegralStrategyHelp is configured; there is no built-in fallback.
        String url = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.IntegralStrategyHelp);
        if (!TextUtils.isEmpty(url)) {
            startCustomWebView(context, "积分攻略", url, true, false);
        }
    }

    public static void gotoMagitorHelpWebViewActivity(Context context, String url) {
        // An empty URL does nothing; the title bar is always shown.
        if (!TextUtils.isEmpty(url)) {
            startCustomWebView(context, "帮助", url, true, false);
        }
    }

    public static void startEcgFileListActivity(Activity activity, boolean isFromChatWindow) {
        // The chat window flag is passed under is_from_chat_window, a different key style from the
        // ECG viewer's isFromChatWindow.
        Intent intent = new Intent(activity, EcgFileListActivity.class);
        intent.putExtra("is_from_chat_window", isFromChatWindow);
        activity.startActivity(intent);
    }

    public static void gotoKnowledgeHomeWebViewActivity(Context context) {
        // Falls back to a built-in knowledge base URL when KnowledgeHome is not configured.
        String url = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.KnowledgeHome);
        if (TextUtils.isEmpty(url)) {
            url = "https://ms.example/health/dist/apps/knowledgeBase/knowledgeBaseApp/app.knowledgeBaseApp.html?yg_showTitle=0#/";
        }
        if (!TextUtils.isEmpty(url)) {
            startCustomWebView(context, "医学知识库", url, true, false);
        }
    }

    /**
     * 开始视频推送界面
     *
     * @param liveType      直播类型
     * @param accountId     医生的帐号ID
     * @param pushUrl       推流地址
     * @param pullUrl       拉流地址
     * @param liveNotice    直播须知
     * @param liveQualities 直播流清晰度
     * @param libModuleDir  库文件目录
     */
    public static void startLivePushActivity(
            Activity activity,
            LiveType liveType,
            String accountId,
            String channelId,
            String pushUrl,
            String pullUrl,
            String appName,
            String streamName,
            String liveNotice,
            List<LiveQuality> liveQualities,
            String libModuleDir
    ) {
        // All values travel in one Bundle. channelId is stored under channel_Id, and the quality
        // list is cast to Serializable, so the list instance must implement it.
        Intent intent = new Intent(activity, LiveMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("live_type", liveType);
        bundle.putString("accountId", accountId);
        bundle.putString("push_url", pushUrl);
        bundle.putString("pull_url", pullUrl);
        bundle.putString("channel_Id", channelId);
        bundle.putString("app_name", appName);
        bundle.putString("stream_name", streamName);
        bundle.putString("live_notice", liveNotice);
        bundle.putSerializable("live_quality", (Serializable) liveQualities);
        bundle.putString("lib_module_dir", libModuleDir);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 启动直播主界面 约直播、直播首页
     */
    public static void startLiveCenterActivity(Activity activity, Bundle bundle) {
        // The optional bundle is copied as extras; null starts the screen with none.
        Intent intent = new Intent();
        intent.setClass(activity, LiveCenterActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * 创建普通直播
     */
    public static void startCreateNormalLiveActivity(Context context, String libModuleDir) {
        // The library directory goes under lib_module_dir.
        Intent intent = new Intent(context, CreateNormalLiveActivity.class);
        intent.putExtra("lib_module_dir", libModuleDir);
        context.startActivity(intent);
    }

    /**
     * 小班入口
     */
    public static void startHybridBusUI(
            final Activity activity,
            final HybridBusInfo hybridBusInfo,
            final String channelId
    ) {
        // With the info already known, the menu check runs at once. Otherwise the bus id is taken
        // from the channel id's parent path and fetched, and the success callback calls this
        // method again with the fetched info.
        if (hybridBusInfo != null) {
            checkIfStartBusUI(activity, hybridBusInfo, channelId);
            return;
        }

        String busId = ChatMessageUtils.getParentPath(channelId);

        // An empty parent path ends the call with no feedback.
        if (TextUtils.isEmpty(busId)) {
            return;
        }

        BusinessLogic.getHybridBusInfo(busId, new ResultCallback<HybridBusInfo>() {
            @Override
            public void onSuccess(HybridBusInfo hybridBusInfo) {
                startHybridBusUI(activity, hybridBusInfo, channelId);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // A failed info fetch shows the server message; the screen is not opened.
                ToastUtils.showBottom(activity, errorMessage + "");
            }
        });
    }

    private static void checkIfStartBusUI(final Activity parent, final HybridBusInfo hybridBusInfo, final String channelId) {
        //如果存在对应的功能菜单，则直接启动
        if (BusinessLogic.getHybridBusMenusFromLocal(hybridBusInfo.getBusId(), channelId) == null) {
            // A null local menu means nothing is cached for this bus and channel, so the full
            // detail is fetched and its info entry, not the caller's object, is used for the
            // launch.
            BusinessLogic.getHybridBusDetail(channelId, new ResultCallback<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> result) {
                    // The detail map's info value is cast to HybridBusInfo.
                    HybridBusInfo hybridBusInfo1 = (HybridBusInfo) result.get("info");
                    startHybridBusUIImmediately(parent, hybridBusInfo1, channelId);
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    ToastUtils.showBottom(parent, errorMessage + "");
                }
            });
        } else {
            startHybridBusUIImmediately(parent, hybridBusInfo, channelId);
        }
    }

    private static void startHybridBusUIImmediately(
            final Activity parent,
            final HybridBusInfo hybridBusInfo,
            final String channelId
    ) {
        // Opens ChatWindowActivity for a result with request code 300, the same code
        // startPublicNumberUIImmediately uses, so onActivityResult cannot tell the two apart by
        // code alone.
        Intent intent = new Intent();
        intent.setClass(parent, ChatWindowActivity.class);
        intent.putExtra("hybridBusInfo", hybridBusInfo);
        intent.putExtra("channelId", channelId);
        parent.startActivityForResult(intent, 300);
    }

    public static void startHybridBusActivity(Activity activity, String channelId, String mObjectId) {
        // mObjectId is stored under sessionPrefix next to the channel id.
        Intent intent = new Intent(activity, HybridBusChatActivity.class);
        intent.putExtra("channelId", channelId);
        intent.putExtra("sessionPrefix", mObjectId);
        activity.startActivity(intent);
    }

    /**
     * 跳转到系统拨号界面
     */
    public static void startSystemCall(Activity context, String phoneNumber) {
        try {
            // ACTION_CALL dials straight away instead of showing the dialer, which is why
            // CALL_PHONE is requested first. The toast in the catch block is shown for any
            // exception thrown by this call.
            PermissionsUtil.requestPermissions(
                    context,
                    "拨打电话权限使用说明",
                    "康桥健康想使用您的拨打电话功能，用于后续的拨打电话功能",
                    new PermissionCallback() {
                        @Override
                        public void permissionGranted(String[] permission) {
                            // The number is appended to tel: unencoded; for example 123 becomes
                            // the Uri tel:123.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                            context.startActivity(intent);
                        }

                        @Override
                        public void permissionDenied(String[] permission) {
                            // Denial only shows a toast; no call is placed.
                            ToastUtils.showBottom(YixinApplication.instance, "请允许拨打电话权限");
                        }
                    },
                    new String[]{Manifest.permission.CALL_PHONE}
            );
        } catch (Exception exception) {
            ToastUtils.showBottom(context, "请确认是否有sim卡和相应的拨号程序");
        }
    }


    public static void startMyCollectionActivity(Activity activity) {
        // Plain start with no extras.
        activity.startActivity(new Intent(activity, MyCollectionActivity.class));
    }

    public static void startPersonalFeedActivity(Context context, String targetAccountId) {
        // Opens the target account's feed with no filter flag.
        Intent intent = new Intent(context, PersonalFeedActivity.class);
        intent.putExtra("targetAccountId", targetAccountId);
        context.startActivity(intent);
    }

    public static void startPersonalFeedActivityOnlyEka(Context context, String targetAccountId) {
        Intent intent = new Intent(context, PersonalFeedActivity.class);
        intent.putExtra("targetAccountId", targetAccountId);
        // isOnlyEka set to true is the only difference from startPersonalFeedActivity.
        intent.putExtra("isOnlyEka", true);
        context.startActivity(intent);
    }

    public static void startMsgCenterActivity(Context context) {
        // Plain start with no extras.
        context.startActivity(new Intent(context, MsgCenterActivity.class));
    }

    public static void startMsgListActivity(Context context, String feedMsgType, String commentMsgType) {
        Intent intent = new Intent(context, MessageListActivity.class);
        // feedMsgType goes under articleType and commentMsgType under commentType.
        intent.putExtra("articleType", feedMsgType);
        intent.putExtra("commentType", commentMsgType);
        context.startActivity(intent);
    }

    public static void gotoHelpAndFeedbackWebViewActivity(Context context) {
        // Opens only when HelpAndFeedback is configured.
        String url = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.HelpAndFeedback);
        if (!TextUtils.isEmpty(url)) {
            startCustomWebView(context, "帮助与反馈", url);
        }
    }

    public static void startHealthLogStatusWebViewActivity(Context context, String accountId) {
        // Nothing happens without a configured RecordHealthState URL; accountId is appended as a
        // parameter.
        String temp = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.RecordHealthState);
        if (!TextUtils.isEmpty(temp)) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("accountId", accountId);
            String url = AppHelper.appendUrlParams(temp, hashMap);
            startCustomWebView(context, "健康状态", url);
        }
    }

    /**
     * 健康日志周期图表
     */
    public static void startHealthLogChartActivity(Context context, String accountId, HealthLogType type, String date) {
        // The selected date is added only when non-empty, so otherwise the chart gets no date
        // extra at all.
        Intent intent = new Intent(context, HealthLogPeriodChartActivity.class);
        intent.putExtra("health_log_chart_selected_health_log_type", type);
        if (!TextUtils.isEmpty(date)) {
            intent.putExtra("health_log_chart_selected_date", date);
        }
        intent.putExtra("accountId", accountId);
        context.startActivity(intent);
    }

    public static void startEcgInfoActivity(Context c, Bundle bundle) {
        // The optional bundle is copied as extras; null starts the screen with none.
        Intent intent = new Intent(c, EcgInfoActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        c.startActivity(intent);
    }

    public static void startEcgInfo2gActivity(Activity activity, Bundle bundle, int requestCode) {
        // The bundle is optional, and the result returns with the caller's code.
        Intent intent = new Intent(activity, WWK2GActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startCreateFeedActivity(Activity activity, SharedContent content, boolean isCreateEkaFeed, int requestCode) {
        // Shared content is added under h5ShareContent only when present.
        Intent intent = new Intent(activity, CreateFeedActivity.class);
        if (content != null) {
            intent.putExtra("h5ShareContent", content);
        }
        intent.putExtra("isCreateEkaFeed", isCreateEkaFeed);

        // 402 and any other positive code both start the screen for a result, while zero or a
        // negative code starts it plainly; for example 402 gives code 402, 5 gives 5 and -1 gives
        // a plain start.
        if (requestCode == 402) {
            activity.startActivityForResult(intent, 402);
        } else if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void startFeedDetailActivity(Fragment fragment, Activity activity, String feedId, int requestCode) {
        Intent intent;

        // When a fragment is given, its context builds the Intent.
        if (fragment != null) {
            intent = new Intent(fragment.getContext(), FeedDetailActivity.class);
        } else {
            intent = new Intent(activity, FeedDetailActivity.class);
        }

        intent.putExtra("feedId", feedId);
        // Only request code 403 asks for a result, delivered to the fragment when present so its
        // own onActivityResult sees it. Any other code starts through activity, which must then be
        // non-null.
        if (requestCode == 403) {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } else {
            activity.startActivity(intent);
        }
    }

    //启动癌症筛查计划界面
    public static void startCancerScreeningActivity(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, CancerScreeningActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    //启动参加筛查计划界面
    public static void startCancerScreeningInfoActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CancerScreeningInfoActivity.class), requestCode);
    }

    public static void startLiveRoomActivity(Context context, String liveId, String nickName, String liveImg, String appointFlag, String appointLiveTitle, String liveExt, String liveTime) {
        // liveId is stored under accountId, nickName under accountName, liveImg under accountImage
        // and liveExt under appointLiveExt05.
        Intent intent = new Intent(context, LiveRoomActivity.class);
        intent.putExtra("accountId", liveId);
        intent.putExtra("accountName", nickName);
        intent.putExtra("accountImage", liveImg);
        intent.putExtra("appointFlag", appointFlag);
        intent.putExtra("appointLiveTitle", appointLiveTitle);
        intent.putExtra("appointLiveExt05", liveExt);
        intent.putExtra("appointLiveTime", liveTime);

        context.startActivity(intent);
    }

    public static void startLiveVideoPlayerActivity(Fragment fragment, Activity activity, String accountId, String appName, String streamName, int requestCode) {
        Intent intent;

        if (fragment != null) {
            intent = new Intent(fragment.getContext(), LiveVideoPlayerActivity.class);
        } else {
            intent = new Intent(activity, LiveVideoPlayerActivity.class);
        }

        intent.putExtra("accountId", accountId);
        intent.putExtra("appName", appName);
        intent.putExtra("streamName", streamName);

        // A result is requested only when requestCode is positive and a fragment is given;
        // otherwise activity starts the player plainly and must be non-null.
        if (requestCode > 0 && fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void gotoConferenceLiveStatisticsWebViewActivity(Context context, String appName, String streamName) {
        // Nothing opens without a configured LiveStatistics URL; appName and streamName are
        // appended as parameters.
        String temp = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.LiveStatistics);
        if (!TextUtils.isEmpty(temp)) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("appName", appName);
            hashMap.put("streamName", streamName);
            String url = AppHelper.appendUrlParams(temp, hashMap);
            startCustomWebView(context, "线上会议数据统计", url, false, false);
        }
    }

    /**
     * 启动音视频界面
     */
    public static void startRTAVActivity(Context context, Bundle bundle, boolean isOpenDirect) {
        // When CommonUtils.isFirstLaunch returns true, the launch is refused with a toast saying
        // an audio or video call is already in progress.
        if (CommonUtils.isFirstLaunch(context)) {
            ToastUtils.showBottom(context, "当前有音/视频通话正在进行");
            return;
        }

        if (bundle != null) {
            // The rtavmessage entry is cast to RTAVInviteModel; when this device is the receiver,
            // the screen is woken through ScreenHelper.
            RTAVInviteModel model = (RTAVInviteModel) bundle.getSerializable("rtavmessage");
            if (model.isReceiver()) {
                ScreenHelper.wakeUpScreen(context);
            }
        }

        //是否是RTAV的会话
        if (ChatRoomType.isSupportRTAV(bundle.getString("channelId"))) {
            // Channels that ChatRoomType does not support for RTAV are ignored. isOpenDirect opens
            // the call screen itself, group or single by ChatRoomType.isSupportGroupRTAV;
            // otherwise the bundle is handed to HomeActivity.
            if (isOpenDirect) {
                Intent intent;
                //是否是群音视频会话
                if (ChatRoomType.isSupportGroupRTAV(bundle.getString("channelId"))) {
                    intent = new Intent(context, GroupChatRTAVActivity.class);
                } else {
                    intent = new Intent(context, SingleChatRTAVActivity.class);
                }
                intent.putExtras(bundle);
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a non-Activity context such
                // as a service or receiver.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, HomeActivity.class);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * 启动国家代码界面
     */
    public static void startSelectedCountryActivity(Activity activity) {
        Intent intent = new Intent(activity, CountryCodeSelectedActivity.class);
        // The request code is BaseLoginView.REQUEST_CODE_SELECT_COUNTRY, so onActivityResult must compare
        // against that same constant.
        activity.startActivityForResult(intent, BaseLoginView.REQUEST_CODE_SELECT_COUNTRY);
    }

    /**
     * 启动直播咨询界面
     */
    public static void startLiveCommunicationActivity(
            final Activity parent,
            final String channelId,
            final boolean isLaunchRTAV
    ) {
        // The dialog is shown only when the chat room is not cached, and every callback path
        // dismisses it.
        final LoadingDialog loadingDialog = LoadingDialog.create(parent);

        // A cached chat room opens at once. Otherwise the room is fetched, then its messages, and
        // the chat window starts only after both succeed; a failure at either step dismisses the
        // dialog and shows a toast.
        if (BusinessLogic.getChatRoom(channelId) == null) {
            loadingDialog.show();

            BusinessLogic.getChatRoom(channelId, new ResultCallback<ChatRoom>() {
                @Override
                public void onSuccess(ChatRoom chatRoom) {
                    BusinessLogic.fetchChatMessages(channelId, new ResultCallback<List<ChatMessage>>() {
                        @Override
                        public void onSuccess(List<ChatMessage> chatMessages) {
                            loadingDialog.dismiss();
                            startLiveConsActivityImmediately(parent, channelId, isLaunchRTAV);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMessage) {
                            loadingDialog.dismiss();
                            ToastUtils.showBottom(parent, errorMessage);
                        }
                    });
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    loadingDialog.dismiss();
                    ToastUtils.showBottom(parent, errorMessage);
                }
            });
        } else {
            startLiveConsActivityImmediately(parent, channelId, isLaunchRTAV);
        }
    }

    private static void startLiveConsActivityImmediately(final Activity parent, final String channelId, final boolean isLaunchRTAV) {
        Intent intent = new Intent();
        intent.setClass(parent, ChatWindowActivity.class);
        // isLaunchRTAV is forwarded to ChatWindowActivity; unlike the hybrid bus path this uses
        // startActivity with no request code.
        intent.putExtra("isLaunchRTAV", isLaunchRTAV);
        intent.putExtra("channelId", channelId);
        parent.startActivity(intent);
    }

    /**
     * 签约医生添加患者入口。
     */
    public static void startOnlineClinicDocActivity(Context context, Bundle bundle) {
        // The optional bundle is copied as extras; null starts the screen with none.
        Intent intent = new Intent(context, OnlineClinicDocActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * 用户添加签约医生界面入口
     */
    public static void startOnlineClinicPatientActivity(Context context, String code) {
        Intent intent = new Intent(context, OnlineClinicPatientActivity.class);
        // The code is passed as given under code.
        intent.putExtra("code", code);
        context.startActivity(intent);
    }

    public static void startLoginActivity(Context context) {
        // A plain start, used by logoutAppAndReloginImmediately after session state has been
        // cleared.
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public static void startRenewContractPatientActivity(Context context, String originSignedId, String patientAccountId,
                                                         List<SignedServicePkg> selectedSignedServicePkgList,
                                                         List<SignedPatientTag> selectedPatientTagList) {
        // originSignedId goes under oldSignedId, and both lists are cast to Serializable, so their
        // instances must implement it.
        Intent intent = new Intent(context, RenewContractedPatientActivity.class);
        intent.putExtra("oldSignedId", originSignedId);
        intent.putExtra("accountId", patientAccountId);
        intent.putExtra("selectedSignedServicePkgList", (Serializable) selectedSignedServicePkgList);
        intent.putExtra("selectedPatientTagList", (Serializable) selectedPatientTagList);
        context.startActivity(intent);
    }

    public static void startExpContractPatientActivity(Context context) {
        // Plain start with no extras.
        Intent intent = new Intent(context, ExpiredContractPatientActivity.class);
        context.startActivity(intent);
    }

    public static void startContractPatientHistroyActivity(Context context) {
        // Plain start with no extras.
        Intent intent = new Intent(context, ContractPatientHistoryActivity.class);
        context.startActivity(intent);
    }


    public static void gotoContactUsActivity(Context context) {
        // A configured ContactUs URL opens in a web view with an empty title; otherwise the native
        // ContactUsActivity opens.
        String url = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.ContactUs);
        if (!TextUtils.isEmpty(url)) {
            startCustomWebView(context, "", url);
        } else {
            context.startActivity(new Intent(context, ContactUsActivity.class));
        }
    }

    public static void gotoOnlineClinicInvitePatientsActivity(Context context, String code) {
        String url = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.OnlineClinicInvitePatients);
        if (!TextUtils.isEmpty(url)) {
            // The code is appended directly to the configured URL, so that URL must end ready to
            // take it; for example a value ending in code= plus ABC gives code=ABC.
            startCustomWebView(context, "邀请患者", url + code);
        }
    }

    public static void gotoInsuranceZoneWebView(Context context) {
        // Opens only when InsuranceZone is configured.
        String url = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.InsuranceZone);
        if (!TextUtils.isEmpty(url)) {
            startCustomWebView(context, "保险专区", url);
        }
    }

    public static void gotoFeedMsgActivity(Context context) {
        // Plain start with no extras.
        context.startActivity(new Intent(context, FeedMsgActivity.class));
    }

    /**
     * 医咖视频介绍
     */
    public static void gotoEkaIntroWebView(Context context) {
        // Opens only when EkaIntro is configured.
        String url = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.EkaIntro);
        if (!TextUtils.isEmpty(url)) {
            startCustomWebView(context, "医咖视频介绍", url);
        }
    }

    public static void gotoEkaRuleWebView(Context context) {
        // Opens only when EkaRule is configured.
        String url = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.EkaRule);
        if (!TextUtils.isEmpty(url)) {
            startCustomWebView(context, "康桥健康动态发布守则", url);
        }
    }

    /**
     * 切换身份，注销app重新登陆
     */
    public static void logoutAppAndSwitchRole(Context context) {
        // Same teardown as logoutAppAndReloginImmediately but with mask flag 0, no login screen
        // and no activity finish; only the two finish broadcasts close screens.
        PushManager2.disconnect(context);
        SessionStore.setAccountPref(context, "");
        AppHelper.resetSessionState(context);

        AppHelper.saveMaskFlag("0");
        SessionManager.saveHomeTabIndex(context, 0);

        Intent intent = new Intent("com.oblerio.yixin.finish_homeactivity");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        FinishActivityHelper.sendFinishBroadcast(context);
    }

    public static void saveLoginSuccess(Context context, int loginType, String accountName, String accountPwd, String verifyCode, JSONObject response) {
        // The response must carry accountId and basicInfo. basicInfo is a JSON string parsed
        // twice: once by org.json for the server password and once by JSON.parseObject into
        // UserInfo.
        try {
            String accountId = response.optString("accountId");

            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setAccountId(accountId);
            accountInfo.setLoginType(loginType);
            accountInfo.setAccountPwd(accountPwd);
            // The account name is stored with an area code prepended by
            // CommonUtils.prependAreaCode.
            accountInfo.setAccountName(CommonUtils.prependAreaCode(context, accountName));
            // A successful login always turns auto login on and keeps the password and verify code
            // that were entered.
            accountInfo.setAutoLogin(true);
            accountInfo.setVerifyCode(verifyCode);
            JSONObject userInfoJson = new JSONObject(response.optString("basicInfo"));
            accountInfo.setPasswordFromSvr(userInfoJson.optString("password"));
            // Account info is saved before the user info, and refreshRoleInfo runs last, after
            // both are stored.
            SessionStore.saveAccountInfo(context, accountInfo);

            UserInfo userInfo = JSON.parseObject(response.optString("basicInfo"), UserInfo.class);
            BusinessLogic.saveUserInfo(userInfo);

            refreshRoleInfo(context);
        } catch (Exception e) {
            // Any failure is logged and the remaining steps are skipped, and the caller is not
            // told. For example, a missing basicInfo makes optString return an empty string, so
            // new JSONObject("") throws before anything is saved.
            Logger.logError("saveLoginSuccess", e.toString());
        }
    }

    private static void refreshRoleInfo(Context context){
        // Casts the application context to YixinApplication and calls initAccountFlags on it, so
        // this works only where the application object is that class.
        YixinApplication application = (YixinApplication) context.getApplicationContext();
        application.initAccountFlags();
    }

    public static void startVideoConferenceActivity(Context context, int roomId, String roomName, String createId, String hostPwd) {
        Intent intent = new Intent(context, VideoConferenceActivity.class);
        // The current account id from SessionStore is the user id, and the room id is stored as an
        // int.
        intent.putExtra("extra_video_conference_user_id", SessionStore.getAccountId(context));
        intent.putExtra("extra_video_conference_create_id", createId);
        intent.putExtra("extra_video_conference_room_id", roomId);
        intent.putExtra("extra_video_conference_room_name", roomName);
        intent.putExtra("extra_video_conference_room_pwd", hostPwd);
        context.startActivity(intent);

        // After the start call, the room id is added to the video conference history as a string.
        NoEncryptCorePref.getInstance(context).addVideoConferenceHistory(String.valueOf(roomId));
    }

    public static void startVideoCoverSelectorActivityForResult(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, VideoCoverSelectorActivity.class);
        intent.putExtra("extra_set_video_cover_path", videoPath);
        // The chosen cover comes back with request code 407.
        activity.startActivityForResult(intent, 407);
    }

    public static void startRemoteConsultActivity(Activity activity, String remoteId, String remoteName, String remoteCreateId) {
        Intent intent = new Intent(activity, RemoteConsultActivity.class);

        // Reuses the video conference extra keys, but the room id here is the String remote id,
        // not the int used by startVideoConferenceActivity.
        intent.putExtra("extra_video_conference_user_id", SessionStore.getAccountId(activity));
        intent.putExtra("extra_video_conference_room_id", remoteId);
        intent.putExtra("extra_video_conference_room_name", remoteName);
        intent.putExtra("extra_video_conference_create_id", remoteCreateId);
        activity.startActivity(intent);
    }

    public static void gotoRemoteConsultReportWebViewActivity(Context context, String remoteId) {
        String temp = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.RemoteConsultReport);
        if (!TextUtils.isEmpty(temp)) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("roomId", remoteId);
            String url = AppHelper.appendUrlParams(temp, hashMap);
            // Writes the webview_* keys directly instead of calling decorateIntent, and setFlags
            // replaces any existing flags with FLAG_ACTIVITY_CLEAR_TASK alone.
            Intent intent = new Intent(context, CustomWebViewActivity.class);
            intent.putExtra("webview_custom_title", "会诊报告");
            intent.putExtra("webview_url", url);
            intent.putExtra("webview_is_show_titlebar_always", false);
            intent.putExtra("webview_is_show_titlebar_right_btn", false);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    public static void startFeedDetailActivityForH5(Activity activity, String feedId) {
        // Plain start with the feed id and no request code, unlike startFeedDetailActivity.
        Intent intent = new Intent(activity, FeedDetailActivity.class);
        intent.putExtra("feedId", feedId);
        activity.startActivity(intent);
    }

    public static void startComplaintWebView(Context context, String doctorId) {
        // doctorId is appended as accountId; nothing opens without a configured Complaint URL.
        String temp = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.Complaint);
        if (!TextUtils.isEmpty(temp)) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("accountId", doctorId);
            temp = AppHelper.appendUrlParams(temp, hashMap);
            startCustomWebView(context, "投诉", temp);
        }
    }

    public static void startVideoConferenceMainActivity(Activity activity, String roomNum) {
        // The room number is passed as given under roomNum.
        Intent intent = new Intent(activity, VideoConferenceMainActivity.class);
        intent.putExtra("roomNum", roomNum);
        activity.startActivity(intent);
    }

    /**
     * 启动心率测量界面
     */
    public static void startHeartRateMeasuringActivity(Activity activity) {
        // As with startCaptureActivity, the screen opens only after CAMERA is granted; it receives
        // today's date from DateUtils.getToday and isFromMain set to true.
        PermissionsUtil.requestPermissions(
                activity,
                "相机权限使用说明",
                "康桥健康想使用您的相机，用于后续的拍照功能",
                new PermissionCallback() {
                    @Override
                    public void permissionGranted(String[] permission) {
                        Intent intent = new Intent(activity, HeartRateMeasuringActivity.class);
                        String selectedDate = DateUtils.getToday();
                        intent.putExtra("selectedDate", selectedDate);
                        intent.putExtra("isFromMain", true);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void permissionDenied(String[] permission) {
                        ToastUtils.showBottom(YixinApplication.instance, "请允许摄像头权限");
                    }
                },
                new String[]{Manifest.permission.CAMERA}
        );
    }

    public static void gotoIndividualInfoGatherActivity(Activity activity) {
        // Plain start with no extras.
        activity.startActivity(new Intent(activity, IndividualInfoGatherActivity.class));
    }

    public static void gotoUserInfoGatherActivity(Context context, AppPrivacyType.AppPrivacyGroup group) {
        // The AppPrivacyGroup value is passed under groupType.
        Intent intent = new Intent(context, UserInfoGatherActivity.class);
        intent.putExtra("groupType", group);
        context.startActivity(intent);
    }


    /**
     * 查询医生的所有文章
     */
    public static void startDocArticleActivity(Context context, Bundle bundle) {
        // The optional bundle is copied as extras; null starts the screen with none.
        Intent intent = new Intent(context, DocArticleActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public static void startClinicalTrialActivity(Activity activity) {
        // Plain start with no extras.
        activity.startActivity(new Intent(activity, ClinicalTrialActivity.class));
    }

    public static void startSelectICD10Activity(Activity activity, Bundle bundle) {
        // The caller's bundle is copied in whole, so pass a non-null bundle here.
        Intent intent = new Intent(activity, SelectICD10Activity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void startLiveSearchResultActivity(Context context, String searchKey, ArrayList<String> caseIdList) {
        // caseIdList travels as a String array list under ids, and the search key goes under
        // keyword.
        Intent intent = new Intent(context, LiveSearchResultActivity.class);
        intent.putExtra("keyword", searchKey);
        intent.putStringArrayListExtra("ids", caseIdList);
        context.startActivity(intent);
    }

    public static void startImageToVideoActivity(Activity activity, Bundle bundle) {
        // The caller's bundle is copied in whole, and the result returns with request code 409.
        Intent intent = new Intent(activity, ImageToVideoActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 409);
    }


    /**
     * 启动人脸识别界面
     */
    public static void startFaceRecognizeActivity(Activity activity, Bundle bundle) {
        // Opens only after CAMERA is granted; the caller's bundle is copied and the result returns
        // with request code 410.
        PermissionsUtil.requestPermissions(
                activity,
                "相机权限使用说明",
                "康桥健康想使用您的相机，用于后续的拍照功能",
                new PermissionCallback() {
                    @Override
                    public void permissionGranted(String[] permission) {
                        Intent intent = new Intent(activity, FaceRecognizeActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivityForResult(intent, 410);
                    }

                    @Override
                    public void permissionDenied(String[] permission) {
                        ToastUtils.showBottom(YixinApplication.instance, "请允许摄像头权限");
                    }
                },
                new String[]{Manifest.permission.CAMERA}
        );
    }

}
