/*
 * Runs app launch: privacy consent, a login-state check, a native signature check, an optional
 * database migration on a worker thread, an update check, then routing to the guide pages, the
 * login screen or the target the launch intent names. The worker posts message 1 to the
 * main-thread handler, which arms a 5-second fallback timer and starts the update check; its
 * result leads to proceedToNext, which may refresh the access token before enterMainFlow fetches
 * the welcome config and shows a cached splash image or GIF with a countdown. Paths coordinate
 * through the entered flag, set by handleIntent, and the one-shot countDownTimer.
 */
package com.oblerio.yixin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mob.MobSDK;
import com.oblerio.yixin.common.AppUpdateHandler;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.pref.AppPreferences;
import com.oblerio.yixin.common.pref.CommonPreferences;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.CrashHandler;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.PushManager2;
import com.oblerio.yixin.core.update.AppUpdateChecker;
import com.oblerio.yixin.core.update.UpdateListener;
import com.oblerio.yixin.core.component.CustomCountDownView;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.WelcomeConfig;
import com.oblerio.yixin.core.persistence.CoreDataPref;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.core.persistence.WebViewLogPref;
import com.oblerio.yixin.core.push.thirdparty.ThirdPartyPushManager;
import com.oblerio.yixin.login.GuidePagerActivity;
import com.oblerio.yixin.mission.MissionTracker;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SplashActivity extends ActivityBase {

    /**
     * Native helper that validates the app signature in checkSignature and starts the forward
     * navigation in launchIntent through startActivityFromJni.
     */
    JniNativeExcutor nativeExecutor = new JniNativeExcutor();
    private Activity activity;
    private String[] pendingPermissions = null;
    private BroadcastReceiver updateReceiver;
    /**
     * One-shot fallback timer: cancelCountDown cancels it and sets it to null, so once cancelled,
     * no later message 1 can schedule the 5-second fallback again.
     */
    private Timer countDownTimer = new Timer();
    private long splashStartTime;
    /**
     * Set by handleIntent. Once true, enterMainFlow, the welcome-config success callback and the
     * update listener all return early, so the fallback or an ad click and the normal flow don't
     * both start navigation.
     */
    private boolean entered = false;
    private AppUpdateHandler updateHandler = null;
    private AppUpdateChecker updateChecker;

    /**
     * Floor for the splash time in ms, used by scheduleEnter. It is static, so a GIF length
     * written by showSplashAd carries over to later instances in the same process.
     */
    private static int splashDurationMs = 3000;

    /**
     * Created on the main thread during construction, so it runs on the main looper; the worker
     * thread in startInitFlow posts message 1 here so that the UI work that follows runs on the
     * main thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }

            // Message 1 arms the 5-second fallback, which sends message 2 unless something cancels
            // the timer first, then starts the update check and requests the startup URL config.
            if (msg.what == 1) {
                if (countDownTimer != null) {
                    countDownTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            sendEmptyMessage(2);
                        }
                    }, 5000);
                }

                checkAppUpdate();
                requestStartupInfo();
            } else if (msg.what == 2) {
                handleIntent(getIntent());
            }
        }
    };

    /**
     * Consent comes first: nothing else in the launch sequence runs until showPrivacyDialog
     * reaches checkLoginState.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activity = this;
        showPrivacyDialog();
    }

    /**
     * Both branches inflate the same layout and only toggle which container is visible; it returns
     * true when the default layout is shown because no cached configured splash exists.
     * showSplashAd later reads that visibility to decide whether to draw anything.
     */
    private boolean setupSplashLayout() {
        if (!hasConfigSplash()) {
            setContentView(R.layout.activity_splash);
            findViewById(R.id.splash_default_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.splash_config_layout).setVisibility(View.GONE);
            return true;
        } else {
            setContentView(R.layout.activity_splash);
            findViewById(R.id.splash_default_layout).setVisibility(View.GONE);
            findViewById(R.id.splash_config_layout).setVisibility(View.VISIBLE);
            return false;
        }
    }

    private boolean isDefaultLayoutVisible() {
        View defaultView = findViewById(R.id.splash_default_layout);
        return defaultView != null && defaultView.getVisibility() == View.VISIBLE;
    }

    /**
     * Draws the configured splash only when the config layout is visible and its image is cached.
     * The file extension picks the GIF view or the drawee view, and each branch records
     * splashStartTime for scheduleEnter and starts its own countdown.
     */
    private void showSplashAd() {
        if (isDefaultLayoutVisible()) {
            return;
        }

        if (!hasConfigSplash()) {
            return;
        }

        final String splashImagePath = NoEncryptCorePref.getInstance(activity).getWelcomeConfigImagePath();
        // The suffix test ignores case: "a.GIF" takes the GIF branch, while "a.png" takes the
        // static-image branch.
        if (!TextUtils.isEmpty(splashImagePath) && splashImagePath.toLowerCase().endsWith(".gif")) {
            try {
                final GifImageView ivGif = (GifImageView) findViewById(R.id.splash_config_gifimageView);
                ivGif.setVisibility(View.VISIBLE);
                GifDrawable gifDrawable = new GifDrawable(FrescoImageLoader.getCachedFile(splashImagePath));

                // An ordinary GIF sets the splash time to one play plus 500 ms, so a 2000 ms GIF
                // gives 2500. A path containing "yugeloop" is set to loop 100 times and gets at
                // least 5000 ms, so a configured 3000 gives 5000.
                if (!splashImagePath.contains("yugeloop")) {
                    splashDurationMs = (int) gifDrawable.getDuration() + 500;
                } else {
                    splashDurationMs = Math.max(NoEncryptCorePref.getInstance(activity).getWelcomeConfigDurationTime(), 5000);
                    gifDrawable.setLoopCount(100);
                }
                gifDrawable.addAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int loopNumber) {

                    }
                });
                ivGif.setBackgroundDrawable(gifDrawable);
                // The start time is taken after the GIF is decoded, so decoding time is not
                // counted against the duration in scheduleEnter.
                splashStartTime = System.currentTimeMillis();

                final CustomCountDownView countDownView = (CustomCountDownView) findViewById(R.id.splash_config_gif_clock);
                setupCountDown(countDownView);
                bindClickAction(ivGif, countDownView);
            } catch (Exception ignored) {
            }
        } else {
            final SimpleDraweeView iv = (SimpleDraweeView) findViewById(R.id.splash_config_imageView);
            if (iv != null) {
                splashStartTime = System.currentTimeMillis();
                iv.setVisibility(View.VISIBLE);

                final boolean cached = FrescoImageLoader.isCached(splashImagePath);
                if (cached) {
                    File cacheFile = FrescoImageLoader.getCachedFile(splashImagePath);
                    final int[] imageSize = BitmapUtils.getImageSize(cacheFile);
                    if (imageSize != null) {
                        int width = imageSize[0];
                        int height = imageSize[1];
                        int screenWidth = DensityUtils.getScreenWidth(activity);
                        // Scales the height to the screen width while keeping the aspect ratio: a
                        // 1080x1920 image on a 720-px-wide screen loads at 720x1280. The float
                        // division keeps the ratio from truncating to an integer.
                        int imageHeight = (int) ((screenWidth * height) / ((float) width));
                        FrescoImageLoader.loadUri(Uri.fromFile(cacheFile), iv, null, screenWidth, imageHeight, 0.0F, null);
                    }
                }

                final CustomCountDownView countDownView = (CustomCountDownView) findViewById(R.id.splash_config_iv_clock);
                setupCountDown(countDownView);
                bindClickAction(iv, countDownView);
            }
        }
    }

    /**
     * Acts only when a click action is configured. The configured ext data is reported once, when
     * the listener is bound. A tap adds the action to the launch intent as the "clickAction"
     * extra, routes through handleIntent, and stops both the fallback timer and the countdown
     * view.
     */
    private void bindClickAction(View adView, final CustomCountDownView countDownView) {
        final String clickAction = NoEncryptCorePref.getInstance(activity)
                .getWelcomeConfigImageClickAction();
        if (!TextUtils.isEmpty(clickAction)) {
            String dataJson = NoEncryptCorePref.getInstance(activity).getWelcomeConfigExt01();
            if (!TextUtils.isEmpty(dataJson)) {
                DataReportManager.getInstance().reportExtData(dataJson);
            }
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = getIntent();
                    if (intent != null) {
                        intent.putExtra("clickAction", clickAction);
                    }
                    handleIntent(intent);
                    cancelCountDown();
                    countDownView.cancel();
                }
            });
        }
    }

    /**
     * Any pending fallback timer is cancelled before the countdown starts. Tapping the countdown
     * or letting it finish both call launchIntent directly, which skips the guide and login checks
     * that handleIntent makes.
     */
    private void setupCountDown(final CustomCountDownView countDownView) {
        cancelCountDown();
        countDownView.setVisibility(View.VISIBLE);
        countDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDownView.cancel();
                launchIntent(getIntent());
            }
        });
        countDownView.setProgressListener(new CustomCountDownView.OnFinishListener() {
            @Override
            public void onFinish() {
                countDownView.cancel();
                launchIntent(getIntent());
            }
        });
        countDownView.start();
    }

    /**
     * True only when a welcome image path is stored and that image is already in the image cache.
     */
    private boolean hasConfigSplash() {
        final String splashImagePath = NoEncryptCorePref.getInstance(activity).getWelcomeConfigImagePath();
        return !TextUtils.isEmpty(splashImagePath) && FrescoImageLoader.isCached(splashImagePath);
    }

    /**
     * If the native check fails, a dialog is shown whose two buttons both finish the activity; the
     * rest of startInitFlow still runs meanwhile.
     */
    private void checkSignature() {

        if (!nativeExecutor.isSignatureValid(activity)) {
            showPirateDialog();
        }
    }

    /**
     * Both branches continue to startInitFlow. Third-party push is registered first only when both
     * a stored account id and an account pref exist.
     */
    private void checkLoginState() {
        if (TextUtils.isEmpty(SessionStore.getAccountId(activity)) || TextUtils.isEmpty(SessionStore
                .getAccountPref(activity))) {
            startInitFlow();
        } else {
            ThirdPartyPushManager.getInstance().register(activity);
            startInitFlow();
        }
    }

    /**
     * When the launch carries "online_business_type" and the home screen is already on top, the
     * splash layout and signature check are skipped and scheduleEnter forwards after its delay.
     * The worker thread below starts in every case.
     */
    private void startInitFlow() {
        if (getIntent().hasExtra("online_business_type")) {
            if (AppHelper.isHomeActivityOnTop(activity)) {
                scheduleEnter();
            } else {
                setupSplashLayout();
                checkSignature();
            }
        } else {
            setupSplashLayout();
            checkSignature();
        }
        // Migration runs off the main thread. The fallback timer and the update check start only
        // after it finishes, because message 1 is sent only from here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (NoEncryptCorePref.getInstance(activity).isNoEncryptDatabase()) {
                    BusinessLogic.migrateOldDatabase(activity);
                }
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Crash reports are uploaded only on Wi-Fi; on any other network nothing is sent.
     */
    public void uploadCrashReports() {
        if (NetworkUtils.isWifiConnected(this)) {
            CrashHandler.getInstance().uploadPendingReports();
        }
    }

    /**
     * Needs both the gather flag and Wi-Fi. The stored WebView logs are cleared only in the
     * success callback, so a failed upload leaves them in place for a later attempt.
     */
    public void uploadCachedData() {
        if (!CoreDataPref.getInstance(activity).isGatherLogFlag()) {
            return;
        }

        // 只在wifi状态下传输缓存
        if (NetworkUtils.isWifiConnected(this)) {
            Map<String, String> logDump = WebViewLogPref.getInstance(activity).getAll();

            if (logDump != null && !logDump.isEmpty()) {
                BusinessLogic.uploadCachedLogs(new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        onResult((JSONObject) obj);
                    }

                    public void onResult(JSONObject json) {
                        WebViewLogPref.getInstance(activity).removeAll();
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                    }
                });
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.logDebug("SplashActivity", "onNewIntent");
    }

    protected void onDestroy() {
        super.onDestroy();
        unregisterUpdateReceiver();
        cancelCountDown();
    }

    /**
     * The receiver object is created once and then reused. A local "app_update_canceled" broadcast
     * resumes routing through proceedToNext.
     */
    private void registerUpdateReceiver() {
        if (updateReceiver == null) {
            updateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.oblerio.yixin.app_update_canceled")) {
                        proceedToNext();
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter("com.oblerio.yixin.app_update_canceled");
        LocalBroadcastManager.getInstance(activity).registerReceiver(updateReceiver, filter);
    }

    /**
     * Exceptions are swallowed, which covers the case where no update check ran and updateReceiver
     * is still null.
     */
    private void unregisterUpdateReceiver() {
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Checks for updates only if at least 24 hours (86,400,000 ms) have passed since an update was
     * last cancelled, and a network of known type is connected; otherwise routing continues at
     * once through proceedToNext.
     */
    protected void checkAppUpdate() {
        long updateCancelTime = NoEncryptCorePref.getInstance(activity)
                .getAppUpdateLatestCancelTime();
        if (System.currentTimeMillis() - updateCancelTime >= 24 * 60 * 60 * 1000L
                && NetworkUtils.isAnyNetworkConnected(activity)
                && !NetworkUtils.isNetworkTypeUnknown(activity)) {
            registerUpdateReceiver();
            if (updateChecker == null) {
                updateHandler = new AppUpdateHandler(activity, true);
                updateChecker = new AppUpdateChecker(updateHandler, true, new UpdateListener() {
                    @Override
                    public void onUpdateChecked(boolean isUpdated) {
                        // Ignored once navigation has started or the activity is finishing. With
                        // no update, routing continues. When an update is found, only the fallback
                        // timer is cancelled, and routing waits for the cancel broadcast or
                        // onActivityResult.
                        if (!entered && !isFinishing()) {
                            if (!isUpdated) {
                                proceedToNext();
                            } else {
                                cancelCountDown();
                            }
                        }
                    }
                });
            }

            updateChecker.checkUpdate();
        } else {
            proceedToNext();
        }
    }

    /**
     * Both the response and the failure are ignored by this screen.
     */
    protected void requestStartupInfo() {
        BusinessLogic.updateUrlConfig(new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                onResult((JSONObject) obj);
            }

            public void onResult(JSONObject json) {
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
            }
        });
    }

    protected void requestGatherFlag() {
        BusinessLogic.fetchGatherFlag(new ResultCallback() {
            @Override
            public void onSuccess(Object json) {
                onResult((JSONObject) json);
            }

            public void onResult(JSONObject json) {
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * The fallback and ad-click route. It sets entered first, then sends first-time users to the
     * guide, users without a stored account to login, and everyone else to the intent's target.
     * Unlike proceedToNext, it does no token refresh.
     */
    private synchronized void handleIntent(Intent intent) {
        entered = true;

        if (AppPreferences.getInstance(activity).isFirstLaunch()) {
            goToGuide();
        } else if (TextUtils.isEmpty(SessionStore.getAccountId(activity))
                || TextUtils.isEmpty(SessionStore.getAccountPref(activity))) {
            goToLogin();
        } else {
            launchIntent(intent);
        }

        // The slow-network toast appears only when the intent has no clickAction extra, which is
        // the case on the timer fallback; an ad click always adds the extra.
        if (intent == null || !intent.hasExtra("clickAction")) {
            ToastUtils.showBottom(activity, "当前网络速度较慢！");
        }
    }

    /**
     * The normal route after the update check: a first launch goes to the guide, and a stored
     * account goes to enterMainFlow, after an access-token refresh when SessionStore reports one
     * is due. Anything else goes to login. Unlike handleIntent, it does not set entered.
     */
    private synchronized void proceedToNext() {
        if (AppPreferences.getInstance(activity).isFirstLaunch()) {
            goToGuide();
        } else if (!TextUtils.isEmpty(SessionStore.getAccountId(activity))
                && !TextUtils.isEmpty(SessionStore.getAccountPref(activity))) {
            if (SessionStore.isRefreshDue(activity)) {
                BusinessLogic.fetchAccessToken(new ResultCallback() {
                    @Override
                    public void onSuccess(Object json) {
                        onResult((JSONObject) json);
                    }

                    public void onResult(JSONObject json) {
                        if (isFinishing()) {
                            return;
                        }
                        enterMainFlow();
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        if (isFinishing()) {
                            return;
                        }
                        // A 400 or 401 is treated as a rejected refresh and leads to login plus a
                        // push disconnect. Any other failure shows its message and still enters
                        // after the splash delay.
                        if (errorCode == 401 || errorCode == 400) {
                            // 刷新Token失败
                            goToLogin();

                            PushManager2.disconnect(getApplicationContext());
                        } else {
                            ToastUtils.showBottom(activity, errorMessage);
                            scheduleEnter();
                        }
                    }
                });
            } else {
                enterMainFlow();
            }
        } else {
            goToLogin();
        }
    }

    /**
     * Returns at once when the fallback or an ad click has already routed. Without a cached
     * configured splash it launches directly, while the welcome-config callback may still call
     * scheduleEnter; if launchIntent finished the activity, that delayed runnable returns on
     * isFinishing.
     */
    private synchronized void enterMainFlow() {
        if (entered) {
            return;
        }

        loadWelcomeConfig();

        uploadCrashReports();

        uploadCachedData();

        requestGatherFlag();

        MissionTracker.INSTANCE.uploadTrackedData(null);

        if (!hasConfigSplash()) {
            launchIntent(getIntent());
        }
    }

    private void loadWelcomeConfig() {
        // With no Wi-Fi and a network type that is unknown or none, the config fetch is skipped
        // and the default layout is inflated again before the delayed entry. Otherwise, both
        // success and failure show any cached splash and schedule the entry.
        if (!NetworkUtils.isWifiConnected(activity) && (NetworkUtils.isNetworkTypeUnknown(activity) || NetworkUtils.isNetworkTypeNone(activity))) {
            setContentView(R.layout.activity_splash);
            scheduleEnter();
        } else {
            BusinessLogic.fetchWelcomeConfig(new ResultCallback() {

                @Override
                public void onSuccess(Object obj) {
                    onWelcomeConfig((WelcomeConfig) obj);
                }

                public void onWelcomeConfig(WelcomeConfig welcomeConfig) {
                    // A config response that arrives after the fallback has already routed does
                    // nothing.
                    if (entered) {
                        return;
                    }
                    showSplashAd();
                    scheduleEnter();
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    showSplashAd();
                    scheduleEnter();
                }
            });
        }
    }

    private void goToGuide() {
        Intent intent = new Intent(activity, GuidePagerActivity.class);
        startActivity(intent);
        finish();
    }

    private void goToLogin() {
        ActivityUtils.startLoginActivity(activity);
        finish();
    }

    /**
     * Cancels, purges and nulls the timer. The field stays null afterwards, so message 1 and later
     * calls skip it.
     */
    private void cancelCountDown() {
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer.purge();
                countDownTimer = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Decides when to leave the splash, waiting the larger of the configured duration and
     * splashDurationMs. For example, with a config of 4000, a splashDurationMs of 3000 and an
     * image shown 1500 ms ago, it launches after 2500 ms; if 4000 ms have already passed, it
     * launches now. Without a cached configured splash, it waits a fixed 2000 ms.
     */
    private void scheduleEnter() {
        cancelCountDown();

        int durationMs = Math.max(NoEncryptCorePref.getInstance(activity).getWelcomeConfigDurationTime(), splashDurationMs);
        if (hasConfigSplash()) {
            // If no splash image was drawn, splashStartTime is still 0, so diff exceeds any
            // duration and the launch happens immediately.
            long diff = System.currentTimeMillis() - splashStartTime;
            if (diff >= durationMs) {
                launchIntent(getIntent());
            } else {
                long remainingTime = durationMs - diff;
                if (remainingTime < 0) {
                    remainingTime = 0;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        launchIntent(getIntent());
                    }
                }, remainingTime);
            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    launchIntent(getIntent());
                }
            }, 2000L);
        }
    }

    /**
     * The native helper starts the target. The splash finishes only when the helper reports
     * success; otherwise it stays open.
     */
    private void launchIntent(Intent intent) {
        if (nativeExecutor.startActivityFromJni(activity, intent)) {
            finish();
        }
    }

    /**
     * The positive button opens the URLConfig base URL in a viewer, ignoring the failure if
     * nothing can open it. Both buttons finish the activity.
     */
    private void showPirateDialog() {
        CustomAlertDialog.showResIconConfirmDialog(activity,
                R.string.splash_pirate_dialog_title,
                "此软件版本为非法版本，请您到示例官网下载正式版本",
                R.string.splash_pirate_dialog_p_text,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(URLConfig.Protocal.STATIC.getHttpsYugeBaseUrl());
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(webIntent);
                        } catch (Exception ignored) {
                        }
                        finish();
                    }
                },
                R.string.splash_pirate_dialog_n_text,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * Only RESULT_OK with request code 404 retries the install through the handler created in
     * checkAppUpdate. Any other result shows a permission-failure toast and resumes routing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK
                && requestCode == 404) {
            if (updateHandler != null) {
                updateHandler.retryInstall(requestCode, resultCode, data);
            } else {
                Logger.logError("SplashActivity", "defaultUpdateHandler == null !");
            }
        } else {
            ToastUtils.showBottom(activity, "获取权限失败");
            proceedToNext();
        }
    }

    /**
     * Consent is stored, so later launches go straight to checkLoginState. Agreeing also reports
     * the grant to MobSDK before continuing; refusing only finishes the activity.
     */
    private void showPrivacyDialog() {
        final boolean isAgreePrivacy = CommonPreferences.getInstance(activity).getPrivacyAgreementFlag();
        if (isAgreePrivacy) {
            checkLoginState();
            return;
        }
        CustomAlertDialog.showStringStyledDialog(activity, "隐私声明", buildPrivacyText(),
                true,
                "同意", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomAlertDialog.dismissAll();
                        CommonPreferences.getInstance(activity).setPrivacyAgreementFlag(true);
                        MobSDK.submitPolicyGrantResult(true, null);
                        checkLoginState();//进入欢迎页面
                    }
                },
                "拒绝", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {//结束应用
                        CustomAlertDialog.dismissAll();
                        activity.finish();
                    }
                }, false);
    }

    /**
     * Builds the consent text with two underlined, clickable ranges at fixed character offsets
     * [155,159) and [160,171), which open the privacy statement and the user agreement. Editing
     * the text moves what these offsets cover.
     */
    private SpannableString buildPrivacyText() {
        String beforePrivacyText = "    请你务必审慎阅读、充分理解“隐私声明”和“用户协议、用户授权协议”各条款，包括但不限于：为了更好的向你提供服务，我们需要收集你的设备标识、操作日志、软件列表、运行中的进程信息、设备MAC地址、手机IMSI等信息用于分析、优化应用性能。为了能顺利的收到推送信息，需要使用应用自启动权限。\n" +
                "    你可阅读隐私声明和用户协议、用户授权协议了解详细信息。如果你同意，请点击下面按钮开始接受我们的服务。";
        SpannableString s = new SpannableString(beforePrivacyText);

        UnderlineSpan privacyLink = new UnderlineSpan();
        s.setSpan(privacyLink, 155, 159, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ActivityUtils.gotoPrivacyStatementWebViewActivity(activity);
            }
        };
        s.setSpan(clickableSpan1, 155, 159, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        UnderlineSpan privacyLinkSub = new UnderlineSpan();
        s.setSpan(privacyLinkSub, 160, 171, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpanSub = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ActivityUtils.gotoUserAgreementWebViewActivity(activity);
            }
        };
        s.setSpan(clickableSpanSub, 160, 171, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;
    }

}
