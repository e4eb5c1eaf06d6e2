/*
 * Receives named commands, each carrying a JSON parameter string and a callback name, and runs the
 * matching handler method of this class against the hosting Activity. Handlers open screens, start
 * payments, shares, scans, pickers and permission requests, or edit the host's web view chrome.
 * Results go back through handleCallbackResult2, which gets the callback name, a status (0 for
 * success, -1 or another negative for failure), a message and a JSON payload. Handlers whose
 * result comes from another screen register a one-shot LocalBroadcastManager receiver before they
 * launch it, and that receiver unregisters itself after its first matching broadcast. All handlers
 * read the host through the inherited mActivity reference, and many cast it to
 * CustomWebViewActivity.
 */
package com.oblerio.yixin.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.tencent.smtt.sdk.QbSdk;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.HomeActivity;
import com.oblerio.yixin.JsonIntentDispatcher;
import com.oblerio.yixin.TbsFileReaderActivity;
import com.oblerio.yixin.chat.rtav.ScreenHelper;
import com.oblerio.yixin.clinic.SignaturePadActivity;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.PhotoPickerDialog;
import com.oblerio.yixin.common.SelectPayment2Activity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.AppInfo;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DeviceInfo;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.MimeTypeUtils;
import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.PaymentHelper;
import com.oblerio.yixin.core.SelectMultiMediaActivity;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.date.LocationHelper;
import com.oblerio.yixin.core.facedetect.VerifyFaceStepOneActivity;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.JsonStringBean;
import com.oblerio.yixin.core.model.PaymentType;
import com.oblerio.yixin.core.model.RTAVInviteModel;
import com.oblerio.yixin.core.model.SharedContent;
import com.oblerio.yixin.core.model.SharedContentType;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;
import com.oblerio.yixin.core.speechrecognizer.SpeechRecognizerManager;
import com.oblerio.yixin.core.ums.UmsManager;
import com.oblerio.yixin.mission.MissionTracker;
import com.oblerio.yixin.pn.PublicNumberUtils;
import com.oblerio.yixin.print.PrinterActivity;
import com.oblerio.yixin.setting.QrCodeShareHelper;
import com.oblerio.yixin.share.ShareHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds no fields of its own. Every handler reads mActivity and reports through
 * handleCallbackResult2 or handleCallbackResult, all inherited from CommandReceiver.
 */
public class ActivityCommandReceiver extends
        CommandReceiver {

    /**
     * Entry point for every command. The action string must exactly match the name of a method
     * declared here that takes (String, String).
     */
    @Override
    public void action(String action, String json, String callbackName) {
        try {
            // getDeclaredMethod looks only at this class, so inherited methods are not reachable
            // as actions. Neither are helpers with other signatures, such as
            // isAppInstalled(Context, String). Private handlers can still be invoked because the
            // reflective call is made from inside the declaring class.
            Method method = getClass().getDeclaredMethod(action, new Class[]{String.class, String.class});
            // Most handlers reply on their own, or reply later from a receiver or listener. This
            // call returns nothing to the caller.
            method.invoke(this, json, callbackName);
        } catch (Exception e) {

            // Handles both an unknown action name (NoSuchMethodException) and an exception thrown
            // inside a handler. A handler's exception arrives wrapped in
            // InvocationTargetException, so the message passed on is the wrapper's, not the inner
            // one's.
            HashMap<String, Object> params = new HashMap<>();
            super.handleCallbackResult(callbackName, -1, e.getMessage(), params);
        }
    }

    /**
     * Closes the host Activity. If the JSON names an "externalAction", it first broadcasts that
     * action locally so listeners elsewhere in the app can react before the page goes away.
     */
    private void finish(String json, String callbackName) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A missing key makes optString return an empty string, and the isEmpty check
                // below then skips the broadcast.
                String action = jsonObject.optString("externalAction");

                if (!TextUtils.isEmpty(action)) {
                    Intent intent = new Intent(action);
                    LocalBroadcastManager.getInstance(mActivity.get()).sendBroadcast(intent);
                }
            } catch (Exception e) {
                // A parse error only skips the broadcast; the Activity is still finished below.
                e.printStackTrace();

            }
        }

        // Runs whether or not json was empty or parsable.
        if (mActivity != null && mActivity.get() != null) {
            mActivity.get().finish();
        }
    }

    //json: {"text":"自定义文本","code":"要打印的码值", width:"码值的宽度",height:"码值的高度", "type":"打印类型"}
    private void printCode(String json, String callbackName) {
        // Launches PrinterActivity with the code to print, plus optional text, size and type.
        // Nothing is reported on success; the only callback is the -1 for an empty code.
        try {
            JSONObject jsonObject = new JSONObject(json);
            String text = jsonObject.optString("text");
            String code = jsonObject.optString("code");

            // optInt returns 0 for a missing or non-numeric value. The width and height extras are
            // therefore left out when they are 0, so the printer screen falls back to its own
            // default. For example, {"code":"A1"} sends only the code.
            int width = jsonObject.optInt("width");
            int height = jsonObject.optInt("height");

            if (TextUtils.isEmpty(code)) {
                handleCallbackResult2(callbackName, -1, "码值为空", new JSONObject());
                return;
            }

            Intent intent = new Intent(mActivity.get(), PrinterActivity.class);
            intent.putExtra("code", code);
            if (!TextUtils.isEmpty(text)) {
                intent.putExtra("text", text);
            }
            if (width != 0) {
                intent.putExtra("width", width);
            }
            if (height != 0) {
                intent.putExtra("height", height);
            }

            // has() is used instead of a zero check, so an explicit type of 0 is still forwarded.
            if (jsonObject.has("type")) {
                intent.putExtra("type", jsonObject.optInt("type"));
            }
            mActivity.get().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forces the host Activity into landscape. The JSON and the callback are ignored, and no reply
     * is sent.
     */
    private void setLandscapeOrientation(String json, String callbackName) {


        if (mActivity != null && mActivity.get() != null) {

            Activity activity = mActivity.get();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }



    }

    //{"accountId":"用户id或公众号id","accountType":"账号类型"}
    private void openProfile(String json, String callbackName) {
        // accountType is compared with AccountType ordinals, so the page must send the enum's
        // position as a number. Values that match none of the three constants do nothing.
        try {
            JSONObject jsonObject = new JSONObject(json);
            String accountId = jsonObject.optString("accountId");
            int accountType = jsonObject.optInt("accountType");

            if (accountType == AccountType.PUBLIC_NUMBER.ordinal()) {

                if (mActivity != null && mActivity.get() != null) {
                    PublicNumberUtils.startPublicNumberDetailActivity(mActivity.get(), accountId);
                }

            } else if (accountType == AccountType.USER.ordinal() ||
                    accountType == AccountType.DOCTOR.ordinal()) {
                if (mActivity != null && mActivity.get() != null) {
                    ActivityUtils.startFriendInfoDetailActivity(mActivity.get(), accountId, accountType, 0);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //打开对话页  {"sessionId":"xxxx"}
    private void openService(String json, String callbackName) {
        // Opens the chat for a session id. It uses the locally cached ChatRoom if there is one;
        // otherwise it fetches the room and its members' user info first, then opens it. No
        // callback is sent on any path.
        try {
            JSONObject jsonObject = new JSONObject(json);
            String sessionId = jsonObject.optString("sessionId");
            // Session ids of a type that isChatType rejects end the command here without opening
            // anything.
            if (ChatMessageUtils.isInvalidChatType(sessionId)) {
                return;
            }
            final ChatRoom room = BusinessLogic.getChatRoom(sessionId);
            if (room == null) {
                // A fetch failure is dropped silently, and a null room on success also stops the
                // chain.
                BusinessLogic.fetchChatRoom(sessionId, new ResultCallback<ChatRoom>() {
                    @Override
                    public void onSuccess(ChatRoom result) {
                        if (result == null) return;
                        getUserInfoFromServer(result);
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {

                    }
                });
            } else {
                startPublicChatWindow(room);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches user info for every member account of the room before opening it. The chat window is
     * opened only from onSuccess, so a failed fetch leaves the user where they were.
     */
    protected void getUserInfoFromServer(final ChatRoom result) {
        // getUserAccountList returns a list; it is converted to an array because fetchUserInfos
        // takes String[].
        String[] userAccountArray = result.getUserAccountList(YixinApplication.instance).toArray(new String[0]);
        BusinessLogic.fetchUserInfos(userAccountArray, new ResultCallback<List<UserInfo>>() {
            @Override
            public void onSuccess(List<UserInfo> userInfos) {
                startPublicChatWindow(result);
            }

            @Override
            public void onFail(int errCode, String errMsg) {

            }
        });
    }

    /**
     * Opens HomeActivity on the room's channel and finishes the current page. It first checks that
     * the logged-in account is still a member; if not, the cached room is removed instead of
     * opened.
     */
    private void startPublicChatWindow(ChatRoom room) {
        if (room == null) {
            return;
        }
        // Membership is tested against the account id held in SessionStore. A room the user has
        // left is therefore dropped from BusinessLogic rather than shown.
        if (!room.getUserAccountList(YixinApplication.instance).contains(SessionStore.getAccountId(YixinApplication.instance))) {
            BusinessLogic.removeChatRoom(room.getSessionId());
            return;
        }
        String accountId = room.getSessionId();


        if (mActivity != null && mActivity.get() != null) {

            Activity activity = mActivity.get();
            Intent intent = new Intent(activity, HomeActivity.class);

            // The session id is passed under "chat_message_channel_id", which HomeActivity uses to
            // pick the channel to show.
            intent.putExtra("chat_message_channel_id", accountId);

            activity.startActivity(intent);
            // Finishing after startActivity removes the web page from the back stack behind the
            // chat.
            activity.finish();
        }

    }

    //打开新窗口
    //{"newPageUrl":"http://xxxx", 其余字段作为 extra 传给新页面}

    private void openNewPage(String json, String callbackName) {
        // Opens a new web page instance whose Activity class name is derived from the current one.
        // Every JSON key except newPageUrl and empty keys is copied as a string extra.
        try {
            JSONObject jsonObject = new JSONObject(json);


            String newPageUrl = jsonObject.optString("newPageUrl");


            if (mActivity != null && mActivity.get() != null) {
                Activity activity = mActivity.get();

                Intent intent = new Intent();

                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (!TextUtils.isEmpty(key)) {
                        if (!key.equals("newPageUrl")) {
                            // optString turns non-string values into text, so {"id":5} arrives as
                            // the extra "id" = "5".
                            intent.putExtra(key, jsonObject.optString(key));
                        }

                    }

                }

                // getNewWebViewActivityName may throw, for example on a non-numeric suffix. The
                // outer catch then only prints the error, and no page opens.
                intent.setClassName(activity, getNewWebViewActivityName(activity));
                // ActivityUtils gets the prepared intent with its class name and extras already
                // set, together with the URL and two true flags.
                ActivityUtils.startCustomWebViewImplicit(activity, intent, "", newPageUrl, true, true);

            }


        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    //打开新页面，并关闭当前页面
    private void openNewPageAndFinishPrevious(String json, String callbackName) {
        // Runs openNewPage first and then finishes the current Activity. It finishes even if
        // openNewPage failed to start anything, because that method swallows its exceptions.
        openNewPage(json, callbackName);
        if (mActivity != null && mActivity.get() != null) {
            mActivity.get().finish();
        }

    }


    /**
     * Builds the next class name by incrementing a numeric suffix after "_". For example,
     * "com.x.CustomWebViewActivity" gives "com.x.CustomWebViewActivity_1", and
     * "com.x.CustomWebViewActivity_1" gives "com.x.CustomWebViewActivity_2".
     */
    private String getNewWebViewActivityName(Activity activity) throws Exception {

        String activityRef = activity.getComponentName().getClassName();

        if (activityRef.contains("_")) {
            // Only the text before the first "_" and the piece right after it are used.
            // Integer.parseInt throws NumberFormatException if that piece is not a number.
            String[] nameParts = activityRef.split("_");

            int newIndex = Integer.parseInt(nameParts[1]) + 1;
            return nameParts[0] + "_" + newIndex;

        } else {
            return activityRef + "_1";
        }


    }

    /**
     * Passes the yg_showTitle mode to the host's title bar. -1 means the key was absent, and the
     * mode value is interpreted by updateTitleBarMode.
     */
    private void refreshTheme(String json, String callbackName) {

        try {
            JSONObject jsonObject = new JSONObject(json);

            int show = -1;

            if (jsonObject.has("yg_showTitle")) {
                show = jsonObject.optInt("yg_showTitle");
            }
            jsonObject.optInt("yg_showTitle");


            if (mActivity != null && mActivity.get() != null) {
                Activity activity = mActivity.get();

                // If the host is not a CustomWebViewActivity, the cast throws ClassCastException,
                // which the catch below swallows.
                CustomWebViewActivity customWebViewActivity = (CustomWebViewActivity) activity;

                customWebViewActivity.updateTitleBarMode(show);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Requests one location fix and replies with longitude and latitude as six-decimal strings.
     * The helper is stopped in both callbacks, so only the first result is reported.
     */
    private void getGpsInfo(String json, String callbackName) {
        // 经度(lon)_纬度(lat)
        LocationHelper locationHelper = new LocationHelper(mActivity.get());
        locationHelper.requestLocation(new LocationHelper.LocationCallback() {
            @Override
            public void onSuccessLocation(AMapLocation result) {
                // Stopping before replying keeps later location updates from sending the same
                // callback twice.
                locationHelper.stopLocation();
                if (result != null) {

                    // "%.6f" rounds to six decimals, for example 116.4 becomes "116.400000". The
                    // values are sent as JSON strings, not numbers.
                    String longitude = String.format("%.6f", result.getLongitude());

                    String latitude = String.format("%.6f", result.getLatitude());

                    sendGpsInfo(0, longitude, latitude, callbackName);

                } else {
                    sendGpsInfo(-1, null, null, callbackName);
                }
            }

            @Override
            public void onFailedLocation() {
                locationHelper.stopLocation();
                sendGpsInfo(-1, null, null, callbackName);
            }
        });
    }

    /**
     * statusCode -1 sends the fixed failure message with an empty object. Any other value sends
     * status 0 with the two coordinates, whatever statusCode was passed.
     */
    private void sendGpsInfo(int statusCode, String longitude, String latitude, String callbackName) {
        JSONObject jsonObject = new JSONObject();

        if (statusCode == -1) {
            handleCallbackResult2(callbackName,
                    statusCode, "未获取到Gps信息", jsonObject);
        } else {

            try {
                JSONObject params = new JSONObject();

                params.put("longitude", longitude);
                params.put("latitude", latitude);

                handleCallbackResult2(callbackName,
                        0, "", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Opens the payment selection screen with the raw parameter string and is_from_h5 true. The
     * outcome comes back to the host's onActivityResult under request code 301, not to this
     * callback.
     */
    private void payment(String paramStr, String callback) {
        // The toast-and-return path needs a live Activity to show the toast. With an empty string
        // and no Activity, the second check below also fails, so nothing happens.
        if (TextUtils.isEmpty(paramStr) && mActivity != null && mActivity.get() != null) {
            ToastUtils.showBottom(mActivity.get(), "支付参数不能为空");
            return;
        }
        if (mActivity != null && mActivity.get() != null) {
            // startActivityForResult is called on the host so that the host's onActivityResult
            // receives code 301.
            CustomWebViewActivity activity = (CustomWebViewActivity) mActivity.get();
            Intent intent = new Intent(mActivity.get(), SelectPayment2Activity.class);
            intent.putExtra("payment_param", paramStr);
            intent.putExtra("is_from_h5", true);
            activity.startActivityForResult(intent, 301);
        }
    }

    /**
     * Starts an ID card scan and replies with name, num, nation, gender and address taken from the
     * scanner's "rawInfo" broadcast.
     */
    public void recognitionIDCard(final String paramStr, final String callback) {
        final Activity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter("com.oblerio.yixin.id_card_scan_result");
        // The receiver is registered before the scan screen starts so the result broadcast cannot
        // arrive before anyone listens for it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.oblerio.yixin.id_card_scan_result")) {
                    String rawInfo = intent.getStringExtra("rawInfo");


                    // An empty rawInfo sends no callback, but the receiver still unregisters
                    // below.
                    if (!TextUtils.isEmpty(rawInfo)) {
                        try {
                            JSONObject jsonObject = new JSONObject(rawInfo);
                            JSONObject paramsJson = new JSONObject();
                            paramsJson.put("name", jsonObject.optString("name"));
                            // The scanner's identityNo field is renamed to num in the reply.
                            paramsJson.put("num", jsonObject.optString("identityNo"));
                            paramsJson.put("nation", jsonObject.optString("nation"));
                            paramsJson.put("gender", jsonObject.optString("gender"));
                            paramsJson.put("address", jsonObject.optString("address"));
                            Logger.logDebug("ActivityCommandReceiver", paramsJson.toString());
                            handleCallbackResult2(callback, 0, "", paramsJson);

                        } catch (Exception e) {
                            e.printStackTrace();
                            handleCallbackResult2(callback, -1, "", new JSONObject());
                        }
                    }

                    try {
                        // Unregistering inside onReceive makes the receiver one-shot, so a later
                        // scan started elsewhere does not reach this callback.
                        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, intentFilter);

        AppHelper.openIdCardScan(activity, -1, null);
    }

    /**
     * Starts a tongue image capture and replies with {"urlList":[fullUrl]} once the
     * "tongue_scan_result" broadcast carries a non-empty url.
     */
    public void getTongueImage(final String paramStr, final String callback) {
        final Activity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter("com.oblerio.yixin.tongue_scan_result");
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.oblerio.yixin.tongue_scan_result")) {
                    String url = intent.getStringExtra("url");

                    if (!TextUtils.isEmpty(url)) {
                        try {
                            JSONObject paramsJson = new JSONObject();
                            // The broadcast carries a url that toFullImageUrl expands. The reply
                            // always holds exactly one element.
                            String fullUrl = ChatMessageUtils.toFullImageUrl(url);

                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(fullUrl);

                            paramsJson.put("urlList", jsonArray);
                            Logger.logDebug("ActivityCommandReceiver", paramsJson.toString());
                            handleCallbackResult2(callback, 0, "", paramsJson);

                        } catch (Exception e) {
                            e.printStackTrace();
                            handleCallbackResult2(callback, -1, "", new JSONObject());
                        }
                    }

                    try {
                        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, intentFilter);

        AppHelper.openTongueScan(activity);
    }

    /**
     * Opens an image viewer. A non-empty urlList array opens the multi-image viewer positioned at
     * url; an absent or empty urlList opens the single-image viewer. An empty url does nothing.
     */
    public void startImageViewer(String paramStr, String callback) {
//        {"url":"asdasd","urlList":[""],"needDownload":true}  needDownload false 不需要下载; true 需要下载 如果没有此参数 默认为true
        if (!TextUtils.isEmpty(paramStr)) {
            try {
                JSONObject jsonObject = new JSONObject(paramStr);
                String url = jsonObject.optString("url");
                boolean needDownload = true;
                // needDownload defaults to true and changes only when the key is present, so
                // {"url":"a"} still allows download.
                if (jsonObject.has("needDownload")) {
                    needDownload = jsonObject.optBoolean("needDownload");
                }

                if (!TextUtils.isEmpty(url)) {
                    if (jsonObject.has("urlList")) {
                        // getJSONArray throws if urlList is present but not an array. The catch
                        // then prints the error and no viewer opens.
                        JSONArray imageArray = jsonObject.getJSONArray("urlList");
                        ArrayList<String> urlList = new ArrayList<>();
                        if (imageArray != null && imageArray.length() > 0) {
                            for (int i = 0; i < imageArray.length(); i++) {
                                // getString converts each element to text, so numbers in the list
                                // become strings.
                                urlList.add(imageArray.getString(i));
                            }
                            if (!TextUtils.isEmpty(url)) {
                                ActivityUtils.startMultiImageViewerActivity(mActivity.get(), url, urlList, false, needDownload);
                            }
                        } else {
                            ActivityUtils.startSimpleImageViewerActivity(mActivity.get(), url, null, needDownload);
                        }
                    } else {
                        ActivityUtils.startSimpleImageViewerActivity(mActivity.get(), url, null, needDownload);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the code scanner and replies with {"type":int,"value":string} from the
     * "id_bar_code_scan_result" broadcast. type is -1 when the broadcast carries none.
     */
    public void recognitionBarCode(String paramStr, final String callback) {
        final Activity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter("com.oblerio.yixin.id_bar_code_scan_result");
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.oblerio.yixin.id_bar_code_scan_result")) {
                    String result = intent.getStringExtra("result");

                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", intent.getIntExtra("type", -1));
                            jsonObject.put("value", result);
                            Logger.logDebug("ActivityCommandReceiver", "scan bar code = " + jsonObject.toString());
                            handleCallbackResult2(callback, 0, "", jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handleCallbackResult2(callback, -1, "", new JSONObject());
                        }
                    }
                    try {
                        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, intentFilter);

        Bundle bundle = new Bundle();
        // isFromWebViewJs tells the capture screen that this request came from this bridge, so it
        // reports through the broadcast this receiver waits for.
        bundle.putBoolean("isFromWebViewJs", true);
        ActivityUtils.startCaptureActivity(mActivity.get(), -1, bundle);
    }

    /**
     * Opens the signature pad and replies with the uploaded signature's serverUrl as "url". The
     * prefilled name comes from inputName or, failing that, the logged-in user's account name.
     */
    public void startSignaturePad(String paramStr, final String callback) {
        //{"inputName":"","accountType":"1-用户，其他-医生"}
        final Activity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter("com.oblerio.yixin.signature_pad_result");
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.oblerio.yixin.signature_pad_result")) {
                    String result = intent.getStringExtra("serverUrl");

                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("url", result);
                            Logger.logDebug("ActivityCommandReceiver", jsonObject.toString());
                            handleCallbackResult2(callback, 0, "", jsonObject);

                        } catch (Exception e) {
                            e.printStackTrace();
                            handleCallbackResult2(callback, -1, "", new JSONObject());
                        }
                    }
                    try {
                        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, intentFilter);

        // Both values start empty, so JSON that cannot be parsed falls back to the user's name
        // and, because accountType is not "1", to doctor mode.
        String inputName = "";
        String accountType = "";
        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            String json_inputName = jsonObject.optString("inputName");
            accountType = jsonObject.optString("accountType");
            if (!TextUtils.isEmpty(json_inputName)) {
                inputName = json_inputName;
            }

        } catch (Exception ignore) {
        }

        if (TextUtils.isEmpty(inputName)) {
            // This lookup reads the locally held UserInfo for the session account; if it is
            // missing, the name stays empty.
            UserInfo user = BusinessLogic.getUserInfo(SessionStore.getAccountId(activity));
            if (user != null) {
                inputName = user.getAccountName();
            }
        }

        Intent intent = new Intent(activity, SignaturePadActivity.class);
        intent.putExtra("input_name", inputName);
        // sign_doctor_name is true for any accountType other than the exact string "1". For
        // example, "1" gives false, while "2" or "" gives true.
        intent.putExtra("sign_doctor_name", !TextUtils.equals("1", accountType));
        intent.putExtra("isFromWebViewJs", true);
        activity.startActivity(intent);

    }

    /**
     * Shows the host's bottom share menu for the given share parameters. It replies when a
     * "h5_shared_result" broadcast arrives and, after a successful share with the isWechat flag,
     * reports the share URL to the server.
     */
    public void showSharePage(String paramStr, final String callback) {
        if (mActivity == null || mActivity.get() == null) {
            return;
        }
        final Activity activity = mActivity.get();
        if (activity.isFinishing()) {
            return;
        }
        final String param = paramStr;

        // showBottomMenu changes the view hierarchy, so it is posted to the UI thread instead of
        // running on the calling thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomWebViewActivity customWebViewActivity = (CustomWebViewActivity) activity;
                customWebViewActivity.showBottomMenu(param);
            }
        });

        IntentFilter intentFilter = new IntentFilter("com.oblerio.yixin.h5_shared_result");
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.oblerio.yixin.h5_shared_result")) {
                    JSONObject params = new JSONObject();
                    // The code defaults to 0 when absent, so a broadcast without a code counts as
                    // success.
                    int code = intent.getIntExtra("code", 0);
                    boolean isWechatShare = intent.getBooleanExtra("isWechat", false);
                    ActivityCommandReceiver.this.handleCallbackResult2(callback, code, "", params);

                    // 上报H5 微信分享结果
                    if (isWechatShare && code == 0) {
                        // The original parameters are parsed again here to recover shareUrl
                        // (part3) for the report. A null parse result skips the report.
                        JsonStringBean jsonStringBean = parseShareInfoFromH5(param);
                        if (jsonStringBean != null) {
                            reportWXShareSucceed(jsonStringBean.getPart3());
                        }
                    }

                    try {
                        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, intentFilter);

    }

    /**
     * Builds webpage content from shareTitle, shareDesc, shareUrl and shareImageUrl and hands it
     * to shareToWechat. It replies 0 as soon as the share is started, not when it completes.
     */
    public void shareToWeixin(String paramStr, String callback) {

        if (mActivity == null || mActivity.get() == null) {
            return;
        }
        Activity activity = mActivity.get();
        if (activity.isFinishing()) {
            return;
        }
        final JsonStringBean jsonStringBean = parseShareInfoFromH5(paramStr);

        // parseShareInfoFromH5 returns null for empty or unparsable parameters; the getPart1 call
        // then throws, and action reports it as -1.
        SharedContent sharedContent = new SharedContent(SharedContentType.WEBPAGE, jsonStringBean.getPart1(), jsonStringBean.getPart2(), jsonStringBean.getPart3(), jsonStringBean.getPart4());
        ShareHelper.shareToWechat(activity, sharedContent, null);
        handleCallbackResult2(callback, 0, "", new JSONObject());
    }

    /**
     * Same as shareToWeixin but sends the content to shareToWechatMoments. It also replies 0 right
     * after starting the share.
     */
    public void shareToWeixinMoments(String paramStr, String callback) {

        if (mActivity == null || mActivity.get() == null) {
            return;
        }
        Activity activity = mActivity.get();
        if (activity.isFinishing()) {
            return;
        }

        final JsonStringBean jsonStringBean = parseShareInfoFromH5(paramStr);

        SharedContent sharedContent = new SharedContent(SharedContentType.WEBPAGE, jsonStringBean.getPart1(), jsonStringBean.getPart2(), jsonStringBean.getPart3(), jsonStringBean.getPart4());
        ShareHelper.shareToWechatMoments(activity, sharedContent, null);
        handleCallbackResult2(callback, 0, "", new JSONObject());
    }


    /**
     * Asks for RECORD_AUDIO, then shows the recognizer dialog and starts recognition. Each
     * recognized result is replied as {"result":text}. A denial only shows a toast and sends no
     * reply.
     */
    public void startSpeechToText(String paramStr, final String callback) {

        final Activity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        PermissionsUtil.requestPermissions(activity, "录音权限使用说明", "示例健康想使用您的录音权限，用于语音转文字功能", new PermissionCallback() {
            @Override
            public void permissionGranted(String[] permissions) {
                // SpeechRecognizerManager is a shared instance, so its context and result listener
                // are replaced on each call and the latest caller receives results.
                SpeechRecognizerManager.getInstance().setContext(activity);
                SpeechRecognizerManager.getInstance().showDialog();

                SpeechRecognizerManager.getInstance().startRecognition(activity);

                SpeechRecognizerManager.getInstance().setResultListener(new SpeechRecognizerManager.ResultListener() {
                    @Override
                    public void onGetResult(String result) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("result", result);
                            handleCallbackResult2(callback, 0, "", jsonObject);
                        } catch (JSONException e) {
                            handleCallbackResult2(callback, -1, "", jsonObject);
                        }
                    }
                });
            }

            @Override
            public void permissionDenied(String[] permissions) {
                ToastUtils.showBottom(activity, "需要录音权限");
            }
        }, new String[]{Manifest.permission.RECORD_AUDIO});

    }

    /**
     * Maps the share JSON onto JsonStringBean: part1 shareTitle, part2 shareDesc, part3 shareUrl,
     * part4 shareImageUrl. Missing keys become empty strings; null is returned for empty or
     * invalid input.
     */
    private JsonStringBean parseShareInfoFromH5(String paramStr) {

        if (!TextUtils.isEmpty(paramStr)) {
            try {

                JSONObject rootJsonObject = new JSONObject(paramStr);

                JsonStringBean jsonStringBean = new JsonStringBean();

                jsonStringBean.setPart1(rootJsonObject.optString("shareTitle"));
                jsonStringBean.setPart2(rootJsonObject.optString("shareDesc"));
                jsonStringBean.setPart3(rootJsonObject.optString("shareUrl"));
                jsonStringBean.setPart4(rootJsonObject.optString("shareImageUrl"));

                return jsonStringBean;

            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Sends the shared entry URL to the server through fetchShareUrl. Both the result and any
     * failure are ignored.
     */
    private void reportWXShareSucceed(String entryUrl) {

        BusinessLogic.fetchShareUrl(entryUrl, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(
                    JSONObject result) {

            }

            @Override
            public void onFail(int errCode, String errMsg) {
            }
        });
    }


    /**
     * Shows the QR code share popup for the given accountId. An empty id or a parse error does
     * nothing, and no reply is sent.
     */
    public void showQRPage(String paramStr, String callback) {
        if (mActivity == null || mActivity.get() == null) {
            return;
        }
        Activity activity = mActivity.get();
        if (activity.isFinishing()) {
            return;
        }

        // example  {"accountId":"xxxx"}

        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            String queryAccountId = jsonObject.optString("accountId");

            if (!TextUtils.isEmpty(queryAccountId)) {
                QrCodeShareHelper helper = new QrCodeShareHelper(activity, queryAccountId);
                helper.showPopup();
            }

        } catch (Exception e) {

        }
    }


    //type 0 微信， 1朋友圈，2微博
    public void shareImage(String paramStr, String callback) {
        // Shares a base64 image to the platform chosen by type: 0 calls shareToWechat, 1
        // shareToWechatMoments, 2 shareToSinaWeibo. Other values only toast. Success is replied
        // right after the share starts.
        if (mActivity == null || mActivity.get() == null) {
            return;
        }
        Activity activity = mActivity.get();
        if (activity.isFinishing()) {
            return;
        }

        if (TextUtils.isEmpty(paramStr)) {
            ToastUtils.showBottom(activity, "参数为空");
            return;
        }

        // type stays -1 only when the JSON fails to parse. A parsed object without "type" gives
        // optInt's 0, so {"imageData":"..."} shares via shareToWechat.
        int type = -1;
        String base64Data = null;
        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            type = jsonObject.optInt("type");
            base64Data = jsonObject.optString("imageData");

        } catch (Exception e) {

        }

        if (type == -1) {
            ToastUtils.showBottom(activity, "无法获取分享平台类型");
            return;
        }

        if (TextUtils.isEmpty(base64Data)) {
            ToastUtils.showBottom(activity, "图片文件为空，不能分享");
            return;
        }

        // Decoding happens only after both checks pass, so empty data never reaches BitmapUtils.
        Bitmap imgBitmap = BitmapUtils.decodeBase64Bitmap(base64Data);

        SharedContent sharedContent = new SharedContent(SharedContentType.IMAGE, imgBitmap);

        if (type == 0) {
            ShareHelper.shareToWechat(activity, sharedContent, null);

        } else if (type == 1) {
            ShareHelper.shareToWechatMoments(activity, sharedContent, null);
        } else if (type == 2) {
            ShareHelper.shareToSinaWeibo(activity, sharedContent, null);
        } else {
            ToastUtils.showBottom(activity, "不支持该分享平台");
            return;
        }
        handleCallbackResult2(callback, 0, "", new JSONObject());
    }


    //json: {appPayType:"0-代表微信支付，1-代表支付宝支付"}
    private void appPay(String paramStr, String callback) {
        // Starts an in-app payment from the same JSON object: "0" selects PaymentType.WEIXIN and
        // "1" selects PaymentType.ZHIFUBAO. The full object is handed to PaymentHelper, and no
        // callback is sent here.
        if (TextUtils.isEmpty(paramStr) && mActivity != null && mActivity.get() != null) {
            ToastUtils.showBottom(mActivity.get(), "支付参数不能为空");
            return;
        }
        if (mActivity != null && mActivity.get() != null) {
            CustomWebViewActivity activity = (CustomWebViewActivity) mActivity.get();

            try {


                JSONObject jsonObject = new JSONObject(paramStr);

                String appPayType = jsonObject.optString("appPayType");

                if (TextUtils.isEmpty(appPayType)) {
                    ToastUtils.showBottom(mActivity.get(), "支付方式不能为空");
                    return;
                }

                PaymentType paymentType = null;

                if ("0".equals(appPayType)) {
                    paymentType = PaymentType.WEIXIN;
                }


                if ("1".equals(appPayType)) {
                    paymentType = PaymentType.ZHIFUBAO;
                }

                PaymentHelper paymentHelper = new PaymentHelper();
                paymentHelper.startPay(activity, paymentType, jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    //json: {appPayType:"0-代表微信支付，1-代表支付宝支付",params:"支付参数字符串"}
    private void appPayNew(String paramStr, String callback) {
        // Like appPay, but only the "params" string field is passed to PaymentHelper.startPay
        // instead of the whole object.
        if (TextUtils.isEmpty(paramStr) && mActivity != null && mActivity.get() != null) {
            ToastUtils.showBottom(mActivity.get(), "支付参数不能为空");
            return;
        }
        if (mActivity != null && mActivity.get() != null) {
            CustomWebViewActivity activity = (CustomWebViewActivity) mActivity.get();

            try {

                JSONObject jsonObject = new JSONObject(paramStr);

                String appPayType = jsonObject.optString("appPayType");

                if (TextUtils.isEmpty(appPayType)) {
                    ToastUtils.showBottom(mActivity.get(), "支付方式不能为空");
                    return;
                }

                PaymentType paymentType = null;

                if ("0".equals(appPayType)) {
                    paymentType = PaymentType.WEIXIN;
                }


                if ("1".equals(appPayType)) {
                    paymentType = PaymentType.ZHIFUBAO;
                }

                // optString returns an empty string when "params" is missing, and that empty
                // string is what reaches startPay.
                String paramsStr = jsonObject.optString("params");
                PaymentHelper paymentHelper = new PaymentHelper();
                paymentHelper.startPay(activity, paymentType, paramsStr);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Differs from payment only in is_from_h5 false. The result also returns to the host's
     * onActivityResult under request code 301.
     */
    private void paymentWithQRCode(String paramStr, String callback) {
        if (TextUtils.isEmpty(paramStr) && mActivity != null && mActivity.get() != null) {
            ToastUtils.showBottom(mActivity.get(), "支付参数不能为空");
            return;
        }
        if (mActivity != null && mActivity.get() != null) {
            CustomWebViewActivity activity = (CustomWebViewActivity) mActivity.get();
            Intent intent = new Intent(mActivity.get(), SelectPayment2Activity.class);
            intent.putExtra("payment_param", paramStr);
            intent.putExtra("is_from_h5", false);
            activity.startActivityForResult(intent, 301);
        }
    }


    //对图像进行压缩处理
    //json:{"filePath":"图片地址"}
    private void getCompressedImage(String paramStr, String callback) {

//        返回 {"compressPath":"压缩后的本地地址"}
        if (mActivity == null || mActivity.get() == null) {
            // Replies -1 at once when no host Activity is available, because compression needs a
            // Context.
            handleCallbackResult2(callback, -1, "", new JSONObject());
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            String imagePath = jsonObject.optString("filePath");
            if (!TextUtils.isEmpty(imagePath)) {
                // Only a non-empty filePath leads to compression and a reply of {"compressPath":
                // path}. The compressed file's location is chosen by ChatMessageUtils.
                String compressImagePath = ChatMessageUtils.compressLargeFile(mActivity.get(), imagePath);
                JSONObject result = new JSONObject();
                result.put("compressPath", compressImagePath);
                handleCallbackResult2(callback, 0, "", result);
            }
        } catch (Exception e) {
            handleCallbackResult2(callback, -1, "", new JSONObject());
        }

    }

    //json:{"maxCount":"最大选择数"，"preferSize":"偏好尺寸"}
    private void selectMultiImages(String paramStr, String callback) {

        // Opens the multimedia picker in image mode with request code 110. The callback name goes
        // into the intent, so the result is routed through the host's onActivityResult rather than
        // replied here.
        if (mActivity == null || mActivity.get() == null) {
            handleCallbackResult2(callback, -1, "", new JSONObject());
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(paramStr);

            int limitCount = jsonObject.optInt("maxCount");
            // A missing or zero maxCount becomes 4. For example, {} allows four images, and
            // {"maxCount":9} allows nine.
            limitCount = limitCount == 0 ? 4 : limitCount;

            int preferSize = jsonObject.optInt("preferSize");

            Intent intent = new Intent(mActivity.get(), SelectMultiMediaActivity.class);
            intent.putExtra("max_select_count", limitCount);
            intent.putExtra("select_multimedia_send_btn", "确定");
            intent.putExtra("select_multimedia_callback_name", callback);
            // preferSize is 0 when absent and is passed on as is, leaving its meaning to
            // SelectMultiMediaActivity.
            intent.putExtra("select_multimedia_h5_prefer_size", preferSize);

            mActivity.get().startActivityForResult(intent, 110);
        } catch (Exception e) {
            handleCallbackResult2(callback, -1, "", new JSONObject());
        }
    }

    //json:{"maxCount":"最大选择数"}
    private void selectMultiVideos(String paramStr, String callback) {

        // Opens the same picker in video mode (media type 2) with request code 111 and a default
        // maximum of 1 when maxCount is missing or zero.
        if (mActivity == null || mActivity.get() == null) {
            handleCallbackResult2(callback, -1, "", new JSONObject());
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(paramStr);

            int limitCount = jsonObject.optInt("maxCount");
            limitCount = limitCount == 0 ? 1 : limitCount;

            Intent intent = new Intent(mActivity.get(), SelectMultiMediaActivity.class);
            intent.putExtra("extra_media_type_key", 2);
            intent.putExtra("max_select_count", limitCount);
            intent.putExtra("select_multimedia_callback_name", callback);
            intent.putExtra("select_multimedia_send_btn", "确定");


            mActivity.get().startActivityForResult(intent, 111);
        } catch (Exception e) {
            handleCallbackResult2(callback, -1, "", new JSONObject());
        }
    }

    //{"placeholder":"在输入框里的提示文字"}
    private void callNativeKeyboard(String paramStr, String callback) {

        // An unparsable parameter string still opens the input with an empty placeholder, because
        // the parse error is only printed.
        String placeholder = "";
        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            placeholder = jsonObject.optString("placeholder");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mActivity != null && mActivity.get() != null) {
            CustomWebViewActivity customWebViewActivity = (CustomWebViewActivity) mActivity.get();

            // The raw parameter string is passed along with the placeholder, so the bottom bar
            // receives the page's full request. A host that is not a CustomWebViewActivity throws
            // here, and action reports it as -1.
            customWebViewActivity.bottomBar.showCommentInput(false, placeholder, paramStr);
        } else {
            handleCallbackResult2(callback, -1, "", new JSONObject());
        }
    }

    //{"isShow":布尔值,"commentCount":"评论条数","isCollect":收藏按钮状态,"myLikeId":"当前用户的点赞id","showShare":"底部工具栏里分享按钮显示状态","showCommentCount":"底部工具栏里评论按钮显示状态","showCollect":"底部工具栏里收藏按钮显示状态","placeholder":"在输入框里的提示文字"}
    private void showCommentView(String paramStr, String callback) {
        // Configures the host's bottom comment bar. Nothing is replied on success; failures,
        // including a host of the wrong type, reply -1.
        if (mActivity == null || mActivity.get() == null) {
            handleCallbackResult2(callback, -1, "", new JSONObject());
            return;
        }
        Activity activity = mActivity.get();
        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            boolean isShow = jsonObject.optBoolean("isShow");
            String commentCount = jsonObject.optString("commentCount");
            boolean isCollect = jsonObject.optBoolean("isCollect");
            String myLikeId = jsonObject.optString("myLikeId");

            boolean showShare = true;
            // The three show flags default to true when absent. getBoolean throws for a value that
            // is not a boolean or "true"/"false" text, which ends in the -1 reply.
            showShare = jsonObject.has("showShare") ? jsonObject.getBoolean("showShare") : true;

            boolean showCommentCount = true;
            showCommentCount = jsonObject.has("showCommentCount") ? jsonObject.getBoolean("showCommentCount") : true;

            boolean showCollect = true;

            showCollect = jsonObject.has("showCollect") ? jsonObject.getBoolean("showCollect") : true;

            String placeholder = jsonObject.optString("placeholder");

            CustomWebViewActivity webViewActivity = (CustomWebViewActivity) activity;

            webViewActivity.updateBottomBar(isShow, commentCount, isCollect, myLikeId, showShare, showCommentCount, showCollect, placeholder);
        } catch (Exception e) {
            handleCallbackResult2(callback, -1, "", new JSONObject());
        }
    }

    //{"commentCount":"评论数量显示"}
    private void commentCountChanged(String paramStr, String callback) {
        // Updates only the comment count text on the host's bottom bar; no reply is sent on
        // success.
        if (mActivity == null || mActivity.get() == null) {
            handleCallbackResult2(callback, -1, "", new JSONObject());
            return;
        }
        Activity activity = mActivity.get();
        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            String commentCount = jsonObject.optString("commentCount");

            CustomWebViewActivity webViewActivity = (CustomWebViewActivity) activity;

            webViewActivity.setBottomBarText(commentCount);

        } catch (Exception e) {
            handleCallbackResult2(callback, -1, "", new JSONObject());
        }
    }

    //{"nativeCode":"打开原生页面快捷码"}
    private void openNativeFunction(String paramStr, String callback) {
        // Hands a non-empty nativeCode to JsonIntentDispatcher, which decides which native screen
        // to open. Parse failures reply -1.
        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            String nativeCode = jsonObject.optString("nativeCode");

            if (!TextUtils.isEmpty(nativeCode)) {
                JsonIntentDispatcher jsonIntentDispatcher = new JsonIntentDispatcher();
                jsonIntentDispatcher.dispatch(mActivity.get(), nativeCode);
            }

        } catch (Exception e) {
            handleCallbackResult2(callback, -1, "", new JSONObject());
        }
    }

    //{"maxCount":"最大数","preferSize":"推荐尺寸"}
    private void getImage(String paramStr, String callback) {
        // Opens the shared photo picker dialog in feed and upload mode with the requested limit
        // and preferred size. The callback name is stored on the dialog, so results are delivered
        // from there and not replied here.
        try {
            JSONObject jsonParams = new JSONObject(paramStr);
            int maxCount = jsonParams.optInt("maxCount");

            int preferSize = jsonParams.optInt("preferSize");

            // getInstance is tied to the host Activity. Every setter below must run before show2,
            // because show2 is chained last.
            PhotoPickerDialog photoPickerDialog = PhotoPickerDialog.getInstance(mActivity.get());
            photoPickerDialog.setFeedMode(true);
            photoPickerDialog.setH5Upload(true);
            photoPickerDialog.setH5PreferSize(preferSize);

            photoPickerDialog.setMaxSelectCount(maxCount);
            photoPickerDialog.setCallbackName(callback);
            photoPickerDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show2();

        } catch (Exception e) {
            handleCallbackResult2(callback, -1, "", new JSONObject());
        }
    }

    //无参数
    private void getNetType(String paramStr, String callback) {
        // Replies {"netType": value} using whatever NetworkUtils.getNetworkClass returns for the
        // current connection.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("netType", NetworkUtils.getNetworkClass(mActivity.get()));

            handleCallbackResult2(callback, 0, "", jsonObject);
        } catch (Exception e) {
            handleCallbackResult2(callback, -1, "", new JSONObject());
        }
    }

    //{"enabled":布尔值true/false}
    private void setBackKeyEnabled(String paramStr, String callback) {

        // Tells the host whether the back key should use native handling. enabled defaults to true
        // when the key is missing; errors are ignored and nothing is replied.
        if (mActivity == null || mActivity.get() == null) {
            return;
        }
        try {

            JSONObject jsonObject = new JSONObject(paramStr);
            boolean enabled = jsonObject.optBoolean("enabled", true);
            CustomWebViewActivity webViewActivity = (CustomWebViewActivity) mActivity.get();
            webViewActivity.setUseNativeBack(enabled);
        } catch (Exception ignore) {
        }
    }


    //启动第三方应用 {"packageName":"相应应用包名","keys":"k1,k2","values":"v1,v2"}
    private void startThirdPartyApp(String paramStr, String callback) {
        // Launches another installed app by package name, optionally with string extras. If the
        // app is not installed, it replies 0 with {"isInstalled":false}; launching an installed
        // app sends no reply.
        if (mActivity.get() == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            String packageName = jsonObject.optString("packageName");
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            boolean isInstalled = isAppInstalled(mActivity.get(), packageName);

            if (isInstalled) {


                // For these three packages the app is opened from the "dat" URI instead of its
                // launcher intent. getString throws when "dat" is absent, and the catch only
                // prints the error.
                if (TextUtils.equals(packageName, "com.autonavi.minimap")
                        || TextUtils.equals(packageName, "com.baidu.BaiduMap")
                        || TextUtils.equals(packageName, "com.tencent.map")) {

                    String dat = jsonObject.getString("dat");
                    if (TextUtils.isEmpty(dat)) {
                        ToastUtils.showBottom(mActivity.get(), "参数异常");
                        return;
                    }
                    Intent it = new Intent();
                    Uri uri = Uri.parse(dat); //这里为uri格式
                    it.setData(uri);
                    mActivity.get().startActivity(it); //启动意图
                    return;

                }

                PackageManager packageManager = mActivity.get().getPackageManager();
                // getLaunchIntentForPackage returns null for packages with no launcher entry; in
                // that case nothing starts and nothing is replied.
                Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                if (intent != null) {

                    if (jsonObject.has("keys") && jsonObject.has("values")) {
                        String keys = jsonObject.optString("keys");
                        String values = jsonObject.optString("values");


                        if (!TextUtils.isEmpty(keys) && !TextUtils.isEmpty(values)) {
                            String[] keyArray = keys.split(",");
                            String[] valueArray = values.split(",");

                            // Keys and values are paired by position up to the shorter list. For
                            // example, keys "id,type,name" with values "412,0" give the extras
                            // id=412 and type=0, and name is dropped.
                            int theLength = Math.min(keyArray.length, valueArray.length);

                            for (int i = 0; i < theLength; i++) {
                                intent.putExtra(keyArray[i], valueArray[i]);
                            }
                        }
                    }


                    // FLAG_ACTIVITY_NEW_TASK starts the other app in its own task instead of
                    // stacking it on this one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    mActivity.get().startActivity(intent);
                }
            } else {
                JSONObject successJsonParams = new JSONObject();
                successJsonParams.put("isInstalled", false);
                handleCallbackResult2(callback, 0, "", successJsonParams);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if the PackageManager has info for the package, and false on
     * NameNotFoundException. The (Context, String) signature keeps it out of reach of action.
     */
    public boolean isAppInstalled(Context context, String uri) {
        try {
            context.getPackageManager().getPackageInfo(uri, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // 找不到包信息，说明该程序未安装
            return false;
        }
    }

    //{"sessionId":"会话id","type":"通话类型","actorList":"用户列表（逗号分隔）","roomId":"房间号"}
    private void startRTAVActivity(String paramStr, String callback) {
        // Starts an audio/video session as the sender. sessionId, type and a comma-separated
        // actorList are required; a missing one replies -1 "参数错误".
        if (mActivity.get() == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            String sessionId = jsonObject.optString("sessionId");
            String type = jsonObject.optString("type");
            String actorList = jsonObject.optString("actorList");
            String roomId = jsonObject.optString("roomId");

            if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(type) || TextUtils.isEmpty(actorList)) {
                handleCallbackResult2(callback, -1, "参数错误", new JSONObject());
                return;
            }

            Bundle mBundle = new Bundle();
            mBundle.putString("channelId", sessionId);

            // actorList "a,b,c" becomes the array [a, b, c] sent to the invite model.
            String[] actorListStr = actorList.split(",");

            RTAVInviteModel rtavMessage = new RTAVInviteModel();
            rtavMessage.setActorList(actorListStr);
            rtavMessage.setSideType(RTAVInviteModel.SideType.SENDER);

            // When no roomId is given, the current ScreenHelper.getElapsedTicks value is turned
            // into a string and used as the room id.
            String myRoomId = TextUtils.isEmpty(roomId) ? String.valueOf(ScreenHelper.getElapsedTicks()) : roomId;

            rtavMessage.setRoomId(myRoomId);

            rtavMessage.setType(type);

            mBundle.putSerializable("rtavmessage", rtavMessage);

            ActivityUtils.startRTAVActivity(mActivity.get(), mBundle, true);

        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    //{"data":"已经拼好格式的返回数据","targetUrl":"目标url"}
    private void notifyPreviousPage(String paramsStr, String callback) {
        // Sends page data back to an earlier page via the local broadcast "data_from_h5", which
        // carries the data, the targetUrl and this callback name. Nothing happens if "data" is
        // missing.
        if (mActivity == null || mActivity.get() == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(paramsStr);

            if (jsonObject.has("data")) {
                Intent intent = new Intent("data_from_h5");
                intent.putExtra("data", jsonObject.optString("data"));
                intent.putExtra("targetUrl", jsonObject.optString("targetUrl"));
                intent.putExtra("callbackName", callback);

                LocalBroadcastManager.getInstance(mActivity.get()).sendBroadcast(intent);
            }

        } catch (Exception e) {
            //参数异常
        }

    }

    //{"action":"发起actoin","extension":"后缀名","uri":"文件路径，网络路径等","keys":"keys,例：id,type,name","values":"values,例:412,0,示例"}
    private void openNativeAppByAction(String paramStr, String callback) {

        // Starts any Activity that matches the given action, optional MIME type, optional URI and
        // comma-paired string extras. Any failure, including no matching Activity, replies -1;
        // success sends no reply.
        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            String action = jsonObject.optString("action");
            Intent intent = new Intent(action);

            String extension = jsonObject.optString("extension");

            if (!TextUtils.isEmpty(extension)) {

                // The extension is turned into a MIME type here so that the type can be reapplied
                // with the URI below.
                intent.setType(MimeTypeUtils.getMimeType(extension));
            }

            String uri = jsonObject.optString("uri");

            if (!TextUtils.isEmpty(uri)) {

                // setDataAndType is used because Intent.setData alone clears a previously set
                // type. Passing intent.getType() keeps the MIME type from the extension.
                intent.setDataAndType(Uri.parse(uri), intent.getType());
            }
            if (jsonObject.has("keys") && jsonObject.has("values")) {
                String keys = jsonObject.optString("keys");
                String values = jsonObject.optString("values");


                if (!TextUtils.isEmpty(keys) && !TextUtils.isEmpty(values)) {
                    String[] keyArray = keys.split(",");
                    String[] valueArray = values.split(",");

                    // Same positional pairing as startThirdPartyApp: extras stop at the shorter of
                    // the keys and values lists.
                    int theLength = Math.min(keyArray.length, valueArray.length);

                    for (int i = 0; i < theLength; i++) {
                        intent.putExtra(keyArray[i], valueArray[i]);
                    }
                }
            }


            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mActivity.get().startActivity(intent);
        } catch (Exception e) {
            handleCallbackResult2(callback, -1, "", new JSONObject());
        }


    }

    /**
     * Opens the hybrid chat UI for the given sessionId, or an empty one if absent. Errors are
     * ignored and no reply is sent.
     */
    private void startHybridChatWindow(String json, String callbackName) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String sessionId = jsonObject.optString("sessionId");
            ActivityUtils.startHybridBusUI(mActivity.get(), null, sessionId);
        } catch (Exception e) {
        }
    }

    //{"base64Data":"base64字符串"}
    private void saveImage(final String paramStr, final String callback) {
        // Asks for storage permission, then decodes the base64 image, writes it to the external
        // download directory with a timestamp name, shows the path and adds it to the gallery.
        // Undecodable data replies -52.
        PermissionsUtil.requestPermissions(mActivity.get(), "存储权限使用说明", "示例健康想使用手机的存储权限，用于图片的存储功能", new PermissionCallback() {
            @Override
            public void permissionGranted(String[] permissions) {

                try {
                    JSONObject jsonObject = new JSONObject(paramStr);
                    String base64Data = jsonObject.optString("base64Data");
                    Bitmap imgBitmap = BitmapUtils.decodeBase64Bitmap(base64Data);
                    if (imgBitmap == null) {
                        handleCallbackResult2(callback, -52, "无效的图片数据", new JSONObject());
                    } else {
                        // The directory is created before writing, so a first save on a new device
                        // does not fail on a missing folder.
                        FileUtils.createDir(StoragePaths.externalDownloadDir);
                        // 保存文件
                        String filePath = StoragePaths.externalDownloadDir + DateUtils.formatCompactDateTime(new Date()) + ".jpg";
                        // The bitmap is encoded with toPngBytes and streamed into the file whose
                        // name was built just above.
                        FileUtils.copyStreamToFile(new ByteArrayInputStream(BitmapUtils.toPngBytes(imgBitmap)),
                                new File(filePath));
                        ToastUtils.showBottomWithDuration(mActivity.get(), "图片已保存至" + filePath, Toast.LENGTH_LONG);
                        BitmapUtils.saveImageToGallery(mActivity.get(), filePath);
                        handleCallbackResult2(callback, 0, "", new JSONObject());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void permissionDenied(String[] permissions) {
                // A denial only shows a toast; no reply reaches the page.
                ToastUtils.showBottom(mActivity.get(), "请允许存储权限");
            }
        }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    //{"accountId":"验证的账号id"}
    private void verifyFace(String paramStr, final String callback) {
        // Opens face verification for accountId, or the logged-in account if it is missing, and
        // replies {"verifyResult":bool} when the "verify_face_result" broadcast arrives.
        try {

            IntentFilter intentFilter = new IntentFilter("com.oblerio.yixin.verify_face_result");
            // The receiver is registered first, so a result sent while the verification screen
            // closes still finds a listener.
            LocalBroadcastManager.getInstance(mActivity.get()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.oblerio.yixin.verify_face_result")) {
                        // verifyResult defaults to false when the broadcast lacks the extra, so a
                        // bare broadcast counts as a failed verification.
                        boolean verifyResult = intent.getBooleanExtra("verifyResult", false);
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("verifyResult", verifyResult);
                            handleCallbackResult2(callback, 0, "", jsonObject);

                        } catch (Exception e) {
                            handleCallbackResult2(callback, -1, "", new JSONObject());
                        }
                        try {
                            LocalBroadcastManager.getInstance(mActivity.get()).unregisterReceiver(this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, intentFilter);


            JSONObject jsonObject = new JSONObject(paramStr);

            String jsonStrAccountId = jsonObject.optString("accountId");

            // An empty accountId falls back to the session account, which lets the page verify the
            // current user without knowing their id.
            String currentAccountId = TextUtils.isEmpty(jsonStrAccountId) ? SessionStore.getAccountId(mActivity.get()) : jsonStrAccountId;

            Intent intent = new Intent(mActivity.get(), VerifyFaceStepOneActivity.class);
            intent.putExtra("accountId", currentAccountId);
            mActivity.get().startActivity(intent);
        } catch (Exception e) {

        }

    }

    /**
     * Starts a payment through UmsManager with the numeric payType (0 when missing) and the
     * appPayRequest string. An empty request replies -1; otherwise nothing is replied here.
     */
    private void umsPosPay(String param, String callback) {
        //{"payType":"1","appPayRequest":"appPayRequest"}

        try {
            JSONObject jsonObject = new JSONObject(param);
            int payType = jsonObject.optInt("payType");

            String appPayResult = jsonObject.optString("appPayRequest");

            if (TextUtils.isEmpty(appPayResult)) {
                handleCallbackResult2(callback, -1, "appPayResult is empty", new JSONObject());
                return;
            }

            UmsManager umsManager = new UmsManager(mActivity.get());
            umsManager.payWithType(payType, appPayResult);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //{"maxCount":"最大数","preferSize":"推荐尺寸"}
    private void selectImageAndFile(String paramStr, String callback) {
        // Same as getImage but also enables the file explorer in the picker and sets the bundle
        // key "is_from_remote_consult".
        try {
            JSONObject jsonParams = new JSONObject(paramStr);
            int maxCount = jsonParams.optInt("maxCount");

            int preferSize = jsonParams.optInt("preferSize");

            PhotoPickerDialog photoPickerDialog = PhotoPickerDialog.getInstance(mActivity.get());
            photoPickerDialog.setFeedMode(true);
            photoPickerDialog.setExplorerEnabled(true);
            photoPickerDialog.setBundleKey("is_from_remote_consult");
            photoPickerDialog.setH5Upload(true);
            photoPickerDialog.setH5PreferSize(preferSize);

            photoPickerDialog.setMaxSelectCount(maxCount);
            photoPickerDialog.setCallbackName(callback);
            photoPickerDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show2();

        } catch (Exception e) {
            handleCallbackResult2(callback, -1, "", new JSONObject());
        }
    }

    //{"prefix":"前缀"}
    private void getHybridUnreadMessageCount(String paramStr, String callback) {

        // Looks up the session ids that start with the given prefix, then their extra counts, and
        // replies a JSON object mapping each room id to its count.
        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            String prefix = jsonObject.optString("prefix");


            Map<String, List<String>> typeHashMap = BusinessLogic.getSessionIdsByPrefixes(new String[]{prefix});

            // When no session ids are found for the prefix, the method returns before replying. An
            // empty count map still replies 0 with {}.
            if (typeHashMap == null || typeHashMap.isEmpty()) {
                return;
            }

            List<String> roomIdList = typeHashMap.get(prefix);

            Map<String, Integer> resultMap = BusinessLogic.getChatRoomExtCounts(roomIdList);

            JSONObject returnJson = new JSONObject();

            if (resultMap != null && !resultMap.isEmpty()) {
                // Entries are copied one by one, so the reply has exactly the keys
                // getChatRoomExtCounts returned.
                for (Map.Entry<String, Integer> entry : resultMap.entrySet()) {

                    String key = entry.getKey();
                    Integer value = entry.getValue();

                    returnJson.put(key, value);

                }
            }
            handleCallbackResult2(callback, 0, "", returnJson);

        } catch (Exception e) {
            handleCallbackResult2(callback, -1, "", new JSONObject());
        }

    }

    /**
     * Replies {"isLogin":bool}. The user counts as logged in only when both the account id and the
     * account pref in SessionStore are non-empty.
     */
    private void isLogin(String paramStr, String callback) {
        // {"isLogin":"true/false"}
        boolean isLogin = !(TextUtils.isEmpty(SessionStore.getAccountId(mActivity.get())) || TextUtils.isEmpty(SessionStore.getAccountPref(mActivity.get())));

        try {
            JSONObject returnJson = new JSONObject();
            returnJson.put("isLogin", isLogin);
            handleCallbackResult2(callback, 0, "", returnJson);
        } catch (Exception e) {
            handleCallbackResult2(callback, -1, "", new JSONObject());
        }
    }


    /**
     * The inverse of the check in isLogin: true if either stored value is empty.
     */
    private boolean isNotLogin() {
        return (TextUtils.isEmpty(SessionStore.getAccountId(mActivity.get())) || TextUtils.isEmpty(SessionStore.getAccountPref(mActivity.get())));
    }

    // {"deviceId":"设备唯一ID","os":"设备系统版本","appVersion":"端app版本","deviceModel":"设备型号"}
    private void getDeviceInfo(String paramStr, String callback) {

        try {
            JSONObject returnJson = new JSONObject();
            // Each of the four fields becomes the text "未登录" instead of its value while not logged
            // in, so no device details are returned before login.
            returnJson.put("deviceId", isNotLogin() ? "未登录" : DeviceInfo.getAndroidId(mActivity.get().getContentResolver()));
            returnJson.put("os", isNotLogin() ? "未登录" : String.valueOf(DeviceInfo.sdkInt));
            returnJson.put("appVersion", isNotLogin() ? "未登录" : AppInfo.version);
            returnJson.put("deviceModel", isNotLogin() ? "未登录" : DeviceInfo.model);

            handleCallbackResult2(callback, 0, "", returnJson);

        } catch (Exception e) {
            handleCallbackResult2(callback, -1, "", new JSONObject());
        }

    }

    //打开Pdf {"url":"文档链接"}
    private void openPdf(String paramStr, String callback) {
        // Opens a document URL in TbsFileReaderActivity once the X5 core is loaded. If it is not,
        // a dialog offers to open the kernel install page, and the document is not opened on that
        // path.
        if (mActivity == null || mActivity.get() == null) {
            return;
        }
        final Activity activity = mActivity.get();
        if (activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(paramStr)) {
            return;
        }

        // QbSdk.isX5Core reports whether the X5 core is in use. TbsFileReaderActivity is reached
        // only when it returns true.
        if (!QbSdk.isX5Core()) {
            CustomAlertDialog.showConfirmDialog(activity, "提示", "该功能需要加载x5内核才可以使用，在接下来的界面选择‘安装线上内核’即可", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.startCustomWebView(activity, "", "https://debugtbs.qq.com/");
                }
            }, null);
        } else {
            openPdfImmediately(activity, paramStr);
        }
    }

    /**
     * Passes the "url" value as fileUrl. A parse error is shown to the user as a toast with the
     * exception message.
     */
    private void openPdfImmediately(Activity activity, String paramStr) {
        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            String targetUrl = jsonObject.optString("url");
            Intent intent = new Intent(activity, TbsFileReaderActivity.class);
            intent.putExtra("fileUrl", targetUrl);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showBottom(mActivity.get(), e.getMessage() + "");
        }
    }

    // {"forceInstall":布尔值，强制安装}
    private void installX5Kernel(String paramStr, String callback) {
        // Shows the kernel install prompt when forceInstall is true or the X5 core is not loaded.
        // Otherwise it toasts that the kernel is installed and replies 0.
        try {
            final Activity activity = mActivity.get();
            JSONObject jsonObject = new JSONObject(paramStr);
            boolean forceInstall = jsonObject.optBoolean("forceInstall");

            if (forceInstall || !QbSdk.isX5Core()) {
                CustomAlertDialog.showConfirmDialog(activity, "提示", "在接下来的界面选择‘安装线上内核’即可", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.startCustomWebView(activity, "", "https://debugtbs.qq.com/");
                    }
                }, null);
            } else {
                ToastUtils.showBottom(activity, "已经成功安装了x5内核");
                handleCallbackResult2(callback, 0, "", new JSONObject());
            }
        } catch (Exception e) {

        }

    }

    //    保存任务数据
    private void saveWebMissionData(String paramStr, String callback) {
//    {"eventId":"xxx","url":"xxx","value":"","isCumulative":布尔值}

        try {
            // Records a task event on MissionTracker.INSTANCE from eventId, url, value and
            // isCumulative. Errors appear as a toast and nothing is replied.
            JSONObject jsonObject = new JSONObject(paramStr);
            String eventId = jsonObject.optString("eventId");
            String url = jsonObject.optString("url");
            // optLong also accepts numeric text, so "value":"12" becomes 12. Missing or
            // non-numeric values become 0.
            long value = jsonObject.optLong("value");

            // isCumulative defaults to false when absent.
            boolean isCumulative = jsonObject.optBoolean("isCumulative", false);

            MissionTracker.INSTANCE.recordPlayEvent(eventId, url, value, isCumulative);

        } catch (Exception e) {
            ToastUtils.showBottom(mActivity.get(), e.getMessage() + "");
        }
    }


    /**
     * Shows the host's text-to-speech button for the given text, speaker and speed, then replies
     * 0. A host of another type or a bad parameter only prints the error.
     */
    private void speakText(String paramStr, String callback) {

        if (mActivity == null || mActivity.get() == null) {
            return;
        }
        final Activity activity = mActivity.get();
        CustomWebViewActivity webViewActivity = (CustomWebViewActivity) activity;

        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            String text = jsonObject.optString("text");

            // The text is split into parts on "___". For example, "Hi___There" becomes ["Hi",
            // "There"], and text without the marker stays one part.
            String[] declamationArr = text.split("___");


            String speeker = jsonObject.optString("speaker");
            // speaker defaults to "0" and speed to "5" when missing, and both stay strings.
            speeker = TextUtils.isEmpty(speeker) ? "0" : speeker;

            String speed = jsonObject.optString("speed");
            speed = TextUtils.isEmpty(speed) ? "5" : speed;

            webViewActivity.showTtsButton(Arrays.asList(declamationArr), speeker, speed);
            handleCallbackResult2(callback, 0, "", new JSONObject());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks for READ_CONTACTS. A grant replies 0, and a denial replies -1 "权限已拒绝" after a long
     * toast. The other request*Permission methods follow the same pattern.
     */
    private void requestReadContactPermission(String paramStr, final String callback) {

        PermissionsUtil.requestPermissions(mActivity.get(), "读取联系人权限使用说明", "示例健康想使用手机的读取联系人权限", new PermissionCallback() {
            @Override
            public void permissionGranted(String[] permission) {
                handleCallbackResult2(callback, 0, "", new JSONObject());
            }

            @Override
            public void permissionDenied(String[] permission) {
                ToastUtils.showBottomWithDuration(mActivity.get(), "需要开启\"读取通讯录\"权限", Toast.LENGTH_LONG);
                handleCallbackResult2(callback, -1, "权限已拒绝", new JSONObject());
            }
        }, new String[]{Manifest.permission.READ_CONTACTS});
    }


    /**
     * Asks for CAMERA and replies 0 on grant. A denial shows a toast and replies -1.
     */
    private void requestCameraPermission(String paramStr, final String callback) {

        PermissionsUtil.requestPermissions(mActivity.get(), "相机权限使用说明", "示例健康想使用您的相机，用于拍照功能", new PermissionCallback() {
            @Override
            public void permissionGranted(String[] permission) {
                handleCallbackResult2(callback, 0, "", new JSONObject());
            }

            @Override
            public void permissionDenied(String[] permission) {
                ToastUtils.showBottom(mActivity.get(), "请开启照相权限");
                handleCallbackResult2(callback, -1, "权限已拒绝", new JSONObject());
            }
        }, new String[]{Manifest.permission.CAMERA});
    }

    /**
     * Requests both external storage permissions together and replies through the shared
     * grant/deny pattern.
     */
    private void requestStoragePermission(String paramStr, final String callback) {

        PermissionsUtil.requestPermissions(mActivity.get(), "存储权限使用说明", "示例健康想使用手机的存储权限，用于图片的存储功能", new PermissionCallback() {
            @Override
            public void permissionGranted(String[] permission) {
                handleCallbackResult2(callback, 0, "", new JSONObject());
            }

            @Override
            public void permissionDenied(String[] permission) {
                ToastUtils.showBottom(mActivity.get(), "请允许存储权限");
                handleCallbackResult2(callback, -1, "权限已拒绝", new JSONObject());
            }
        }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    /**
     * Asks for RECORD_AUDIO. Unlike startSpeechToText, it only reports the outcome and starts no
     * recognition.
     */
    private void requestAudioRecordPermission(String paramStr, final String callback) {
        PermissionsUtil.requestPermissions(mActivity.get(), "录音权限使用说明", "示例健康想使用您的录音权限，用于语音转文字功能", new PermissionCallback() {
            @Override
            public void permissionGranted(String[] permission) {
                handleCallbackResult2(callback, 0, "", new JSONObject());
            }

            @Override
            public void permissionDenied(String[] permission) {
                ToastUtils.showBottom(mActivity.get(), "请允许录音权限");
                handleCallbackResult2(callback, -1, "权限已拒绝", new JSONObject());
            }
        }, new String[]{Manifest.permission.RECORD_AUDIO});
    }


    /**
     * Requests fine and coarse location together, with the same 0 or -1 reply as the other
     * permission requests.
     */
    private void requestLocationPermission(String paramStr, final String callback) {

        PermissionsUtil.requestPermissions(mActivity.get(), "定位权限使用说明", "示例健康想使用手机的定位权限，用于后续与定位相关的功能", new PermissionCallback() {
            @Override
            public void permissionGranted(String[] permission) {
                handleCallbackResult2(callback, 0, "", new JSONObject());
            }

            @Override
            public void permissionDenied(String[] permission) {
                ToastUtils.showBottom(mActivity.get(), "请允许定位权限");
                handleCallbackResult2(callback, -1, "权限已拒绝", new JSONObject());
            }
        }, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
    }


    /**
     * Asks for CALL_PHONE and replies 0 on grant. A denial shows a toast and replies -1.
     */
    private void requestCallPermission(String paramStr, final String callback) {
        PermissionsUtil.requestPermissions(mActivity.get(), "拨打电话权限使用说明", "示例健康想使用您的拨打电话功能，用于后续的拨打电话功能", new PermissionCallback() {
            @Override
            public void permissionGranted(String[] permission) {
                handleCallbackResult2(callback, 0, "", new JSONObject());
            }

            @Override
            public void permissionDenied(String[] permission) {
                ToastUtils.showBottom(mActivity.get(), "请允许拨打电话权限");
                handleCallbackResult2(callback, -1, "权限已拒绝", new JSONObject());
            }
        }, new String[]{Manifest.permission.CALL_PHONE});
    }


}
