/*
 * Turns a landing-page shortcut into navigation from the given activity. route first makes sure
 * the basic permissions (phone state, storage read and write) are held, except for the
 * all-shortcuts entry, and calls dispatch once they are granted. dispatch checks, in order, a
 * recruitment hybrid-bus link for user accounts, a JSON intent stored in ext02, and then switches
 * on the shortcut type to start an activity, a web page or a helper, many of them only after
 * requireAuthentication succeeds. Types not handled elsewhere fall through to openUrl, which opens
 * only strings that contain a web address.
 */
package com.oblerio.yixin.common.mainpage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.JsonIntentDispatcher;
import com.oblerio.yixin.chat.care.CareHelperActivity;
import com.oblerio.yixin.chat.peer.PeerConsultActivity;
import com.oblerio.yixin.chat.signedgroup.SignedGroupActivity;
import com.oblerio.yixin.chat.trace.DownTraceActivity;
import com.oblerio.yixin.clinic.patients.ContractedPatientActivity;
import com.oblerio.yixin.clinic.patients.MyPatientListActivity;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.SortLandingShortCutActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.DeviceInfo;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.LandingPageShortCut;
import com.oblerio.yixin.core.model.LandingPageShortCutType;
import com.oblerio.yixin.healthaxis.HealthAxisActivity;
import com.oblerio.yixin.healthlog.HealthLogActivity;
import com.oblerio.yixin.me.MyDocListActivity;
import com.oblerio.yixin.me.healthrecord.HealthRecordActivity;
import com.oblerio.yixin.recoveryplan.PatientRecoverPlanActivity;
import com.oblerio.yixin.recoveryplan.RecoveryPlanActivity;
import com.oblerio.yixin.videoconference.VideoConferenceMainActivity;
import com.oblerio.yixin.yugenews.DocArticleActivity;
import com.oblerio.yixin.yugenews.FamousDocMagazineActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LandingPageShortCutRouter {

    /**
     * Used as the context for every intent, dialog and toast, and as the host that receives the
     * sort screen's result.
     */
    private Activity activity;

    public LandingPageShortCutRouter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null shortcut does nothing; the bundle may be null, in which case dispatch builds a
     * default one.
     */
    public void route(LandingPageShortCut shortCut, Bundle bundle) {
        if (shortCut == null) {
            return;
        }

        // Used here only for the permission check; dispatch computes the type again.
        final LandingPageShortCutType type = LandingPageShortCutType.getType(shortCut);
        // request the needed permissions first, except for the "all shortcuts" entry
        if (!AppHelper.hasBasicPermissions()
                && type != LandingPageShortCutType.QUANBUSHORTCUT) {
            // The callback's onFail is empty, so a refused permission request opens nothing.
            AppHelper.requestPermissions(
                    activity, new String[] {
                            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, false, false, false,
                    new ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            dispatch(shortCut, bundle);
                        }

                        @Override
                        public void onFail(int error, String reason) {

                        }
                    });
        } else {
            dispatch(shortCut, bundle);
        }
    }

    /**
     * The first matching rule wins: the recruitment check and the ext02 check each return before
     * the type switch runs.
     */
    public void dispatch(final LandingPageShortCut shortCut, Bundle bundle) {

        final LandingPageShortCutType type = LandingPageShortCutType.getType(shortCut);

        // Only URLs with this path prefix and only user accounts take this early exit; other
        // hybrid-bus shortcuts reach the HYBRID_BUS case below.
        if (type == LandingPageShortCutType.HYBRID_BUS
                && shortCut.getUrl().startsWith("c/hybridbus/recruitment")
                && AccountType.isUser()) {
            ActivityUtils.startHybridBusActivity(activity, "", shortCut.getUrl());
            return;
        }

        // Any non-empty ext02 takes over completely, whatever the shortcut's type.
        if (!TextUtils.isEmpty(shortCut.getExt02())) {
            new JsonIntentDispatcher().dispatch(activity, shortCut.getExt02());
            return;
        }

        // Only a default bundle carries ext04; a bundle from the caller is forwarded unchanged,
        // without ext04 added.
        if (bundle == null) {
            bundle = new Bundle();
            bundle.putString("ext04", shortCut.getExt04());
        }

        // Cases that call requireAuthentication open their target only when it returns true;
        // otherwise the user sees the auth dialog and nothing starts.
        switch (type) {
            case XIAZHUANSUIFANG:

                if (requireAuthentication()) {
                    openDownTrace(bundle);
                }
                break;
            case TONGHANGZIXUN:
                if (requireAuthentication()) {
                    openPeerConsult(bundle);
                }
                break;
            case YILIAODANGAN:
                // This case, JIANKANGJILU and JIANKANGZHOU also pass the current account id from
                // SessionStore alongside the bundle.
                Intent recordIntent = new Intent(activity, HealthRecordActivity.class);
                recordIntent.putExtra("accountId", SessionStore.getAccountId(activity));
                recordIntent.putExtras(bundle);
                activity.startActivity(recordIntent);
                break;
            // This case, YUYUEJIANCHA and YUYUEZHUYUAN are handled the same way: the shortcut's
            // URL in a web page with the same fixed title.
            case SHUANGXIANGZHUANZHEN:
                if (requireAuthentication()) {
                    openWebPage(shortCut.getUrl(), "选择医院", null);
                }
                break;
            case YUYUEJIANCHA:
                if (requireAuthentication()) {
                    openWebPage(shortCut.getUrl(), "选择医院", null);
                }
                break;
            case YUYUEZHUYUAN:
                if (requireAuthentication()) {
                    openWebPage(shortCut.getUrl(), "选择医院", null);
                }
                break;
            case WODEHUANZHE:
                if (requireAuthentication()) {
                    Intent intent = new Intent(activity, ContractedPatientActivity.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
                break;

            case PUTONGHUANZHE:
                if (requireAuthentication()) {
                    Intent intent = new Intent(activity, MyPatientListActivity.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
                break;
            case WODEYISHENG:
                Intent intent = new Intent(activity, MyDocListActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                break;

            case YUGEZIXUN:
                ActivityUtils.startYugeNewsActivity(activity);
                break;
            case JIANKANGJILU:
                Intent launchIntent = new Intent(activity, HealthLogActivity.class);
                launchIntent.putExtra("accountId", SessionStore.getAccountId(activity));
                launchIntent.putExtras(bundle);
                activity.startActivity(launchIntent);
                break;

            case KANGFUJIHUA:
                if (requireAuthentication()) {
                    // Doctors get the plan screen tagged with the landing-page entry marker; every
                    // other account gets the patient version.
                    if (AccountType.isDoctor()) {
                        Intent rehabIntent = new Intent(activity, RecoveryPlanActivity.class);
                        rehabIntent.putExtra("from_which_entry_activity",
                                "from_landing_page_activity");
                        rehabIntent.putExtras(bundle);
                        activity.startActivity(rehabIntent);
                    } else {
                        Intent intentPat = new Intent(activity, PatientRecoverPlanActivity.class);
                        intentPat.putExtras(bundle);
                        activity.startActivity(intentPat);
                    }
                }
                break;

            case HULIZHUSHOU:
                if (requireAuthentication()) {
                    openCareHelper(bundle);
                }
                break;

            // Needs no permission (see route) and no authentication.
            case QUANBUSHORTCUT:
                Intent sortIntent = new Intent(activity, SortLandingShortCutActivity.class);
                if (bundle != null) {
                    sortIntent.putExtras(bundle);
                }
                // Started for a result with request code 152, so the hosting activity's
                // onActivityResult receives the outcome.
                activity.startActivityForResult(sortIntent, 152);
                break;
            case SHUJUFENXI:
                // The showSpalsh flag is merged into the web intent by openWebPage; this page
                // opens without an authentication check.
                Bundle extras = new Bundle();
                extras.putBoolean("showSpalsh", true);
                openWebPage(shortCut.getUrl(), "数据分析", extras);
                break;
            case JIANKANGZHOU:
                Intent axisIntent = new Intent(activity, HealthAxisActivity.class);
                axisIntent.putExtra("accountId", SessionStore.getAccountId(activity));
                axisIntent.putExtras(bundle);
                activity.startActivity(axisIntent);
                break;
            case YIDONGTONGJI:
                openWebPage(shortCut.getUrl(), LandingPageShortCutType.YIDONGTONGJI.getUrl(), null);
                break;
            case TUANDUIGOUTONG:
                if (requireAuthentication()) {
                    openSignedGroup(bundle);
                }
                break;

            case FAMOUSMAGAZINE:
                openFamousDocMagazine(bundle);
                break;
            case DOCARTICLE:

                openDocArticle(bundle);
                break;

            case DUODAOXINDIAN:
                if (requireAuthentication()) {
                    openEcgInfo(bundle);
                }
                break;
            case DANDAOXINDIAN:
                // This case, ECGMONITOR and ECGMARATHON start the same activity and differ only in
                // flags: monitor mode off; monitor on; monitor and marathon on. None of them
                // forwards the shared bundle.
                Bundle data = new Bundle();
                data.putBoolean("isMonitorMode", false);
                ActivityUtils.startMagitorCurrentActivity(activity, data);
                break;
            case ECGMONITOR:
                Bundle data1 = new Bundle();
                data1.putBoolean("isMonitorMode", true);
                ActivityUtils.startMagitorCurrentActivity(activity, data1);
                break;
            case ECGMARATHON:
                Bundle data2 = new Bundle();
                data2.putBoolean("isMonitorMode", true);
                data2.putBoolean("isMarathon", true);
                ActivityUtils.startMagitorCurrentActivity(activity, data2);
                break;

            case YUGEGAME:
                ActivityUtils.startGameCenterActivity(activity);
                break;
            case YIXINLIVE:
                ActivityUtils.startLiveCenterActivity(activity, bundle);
                break;
            case HYBRID_BUS:
                // Plain http(s) links go through openUrl, which also asks for authentication;
                // anything else is treated as a hybrid-bus path.
                if (!TextUtils.isEmpty(shortCut.getUrl()) && ChatMessageUtils.isHttpUrl(shortCut.getUrl())) {
                    openUrl(shortCut.getUrl());
                } else {
                    ActivityUtils.startHybridBusActivity(activity, "", shortCut.getUrl());
                }
                break;
            case FANGAISHAICHA:
                ActivityUtils.startCancerScreeningActivity(activity, bundle);
                break;
            case ZAIXIANZHENSHI:
                if (requireAuthentication()) {
                    ActivityUtils.startOnlineClinicDocActivity(activity, bundle);
                }
                break;
            case ZAIXIANMENZHEN:
                // Passes null rather than the prepared bundle.
                ActivityUtils.startOnlineClinicPatientActivity(activity, null);
                break;
            case SHIPINHUIYI:
                Intent videoIntent = new Intent(activity, VideoConferenceMainActivity.class);
                activity.startActivity(videoIntent);
                break;
            case XUEYANGJIANCE:
                ActivityUtils.startOximeterActivity(activity, null);
                break;
            case UNKNOW:
                // A raw type code of 2 is treated as a web link; any other unknown type shows a
                // toast asking the user to upgrade.
                if (shortCut.getType() != 2) {
                    ToastUtils.showBottom(activity, "当前版本不支持此功能，请升级最新版。");
                } else {
                    openUrl(shortCut.getUrl());
                }
                break;
            default:
                openUrl(shortCut.getUrl());
                break;
        }
    }

    /**
     * Returns true for an authenticated account; otherwise it shows the auth-required dialog and
     * returns false, and callers then skip opening anything.
     */
    protected boolean requireAuthentication() {
        if (!AccountType.isAuthentication()) {
            AppHelper.showAuthRequiredDialog(activity);
            return false;
        }

        return true;
    }

    /**
     * The extras are added after the default title-bar flags, so a key in them with the same name
     * replaces the default value.
     */
    protected void openWebPage(String url, String title, Bundle extras) {
        Intent intent = new Intent(activity, CustomWebViewActivity.class);

        intent.putExtra("webview_custom_title", title);
        intent.putExtra("webview_url", url);

        intent.putExtra("webview_is_show_titlebar_always", false);
        intent.putExtra("webview_is_show_titlebar_right_btn", false);

        if (extras != null) {
            intent.putExtras(extras);
        }

        activity.startActivity(intent);
    }

    public void openUrl(String url) {
        if (TextUtils.isEmpty(url))
            return;

        String regexUrl = "((http(s)?://)|www\\.)[a-zA-Z0-9\\.#-_/]+";
        Pattern p = Pattern.compile(regexUrl);
        Matcher m = p.matcher(url);
        if (m.find()) {
            if (requireAuthentication()) {
                openWebPage(url, null, null);
            }
        }
    }

    /**
     * This helper and the similar openers below copy the bundle into the intent only when it is
     * non-null.
     */
    private void openCareHelper(Bundle bundle) {
        Intent intent = new Intent(activity, CareHelperActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    private void openSignedGroup(Bundle bundle) {
        Intent intent = new Intent(activity, SignedGroupActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    private void openFamousDocMagazine(Bundle bundle) {
        Intent intent = new Intent(activity, FamousDocMagazineActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    private void openDocArticle(Bundle bundle) {
        Intent intent = new Intent(activity, DocArticleActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    private void openEcgInfo(Bundle bundle) {
        // On API levels below JELLY_BEAN_MR2 the user gets a long toast and nothing opens.
        if (DeviceInfo.sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ToastUtils.showBottomWithDuration(activity, "该功能需要手机Android版本>=4.2.2", Toast.LENGTH_LONG);
            return;
        }
        ActivityUtils.startEcgInfoActivity(activity, bundle);
    }

    private void openPeerConsult(Bundle bundle) {
        Intent intent = new Intent(activity, PeerConsultActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    private void openDownTrace(Bundle bundle) {
        Intent intent = new Intent(activity, DownTraceActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }
}
