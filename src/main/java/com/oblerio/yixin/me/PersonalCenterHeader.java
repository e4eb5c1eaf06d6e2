/*
 * Drives the top block of a personal-center screen inside a host activity: it binds views from the
 * activity's layout, shows the locally cached profile of a doctor or an ordinary user, then
 * refreshes it from the network. It also shows yubi and task-score totals with a red point
 * whenever a fetched value differs from the last value the user viewed, which is stored in
 * NoEncryptCorePref. Tapping the head image starts picking, then cropping, then uploading a new
 * image; this depends on the host forwarding its onActivityResult here. For ordinary users it
 * reads the doctor-application status and sets up the apply button, with a three-day limit between
 * applications.
 */
package com.oblerio.yixin.me;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.PhotoPickerDialog;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.crop.CropHelper;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.AppPrivacyType;
import com.oblerio.yixin.core.model.ApplyDocHisInfo;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.UserDetailInfo;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.login.LoginClient;
import com.oblerio.yixin.login.PerfectDocInfoActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * 个人中心顶部信息模块
 */
public class PersonalCenterHeader {

    /**
     * Seventy-two hours in milliseconds: 1000*60*60*72 = 259,200,000. This fits in int arithmetic
     * before it is widened to long. The apply button compares the time elapsed since the last
     * application against it.
     */
    private static final long THREE_DAYS = 1000 * 60 * 60 * 72;
    private SimpleDraweeView headImageView;
    private TextView nameView;
    private TextView deptAgeView;
    private TextView professionalView;
    private TextView yubiCountView;
    private View yubiLayout;
    private TextView newYubiView;
    private TextView scoreCountView;
    private View scoreLayout;
    private TextView newScoreView;
    private View professionalInfoView;
    private View rootView;

    private Activity activity;
    private LoadingDialog loadingDialog;

    private TextView becomeDocButton;
    /**
     * Time of the latest doctor application, taken from fetchApplyDocHisInfo. It stays null until
     * loadApplyStatus gets a non-null result, and a null or empty value lets a click go straight
     * to the confirm dialog.
     */
    private String applyTime;

    /**
     * Created without an explicit Looper, so messages are handled on the looper of the thread that
     * constructs this header. The worker threads in fetchDocInfoAsync and fetchUserInfoAsync post
     * here so that view updates do not run on those workers.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cached data can arrive after the activity has begun finishing. Returning here skips
            // both the view update and the network reload for that activity.
            if (activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 100:   //获取个人信息
                    // The cached profile is drawn first and the network load then redraws the same
                    // views when it returns. The same order holds for the doctor case below.
                    showUserInfo((UserDetailInfo) msg.obj);
                    loadUserInfo();
                    break;
                case 101:   //获取医生信息
                    showDocInfo((DocDetailInfo) msg.obj);
                    loadDocInfo();
                    break;
            }
        }
    };

    /**
     * Order matters: initViews fills the view fields that every later step writes to, so it must
     * run first. The activity's layout must already be set, because each view is looked up in the
     * activity.
     */
    public PersonalCenterHeader(Activity activity) {
        this.activity = activity;
        initViews();
        initRoleViews();
        loadHeaderData();
        loadAccountInfo();
    }

    private View findView(int id) {
        return activity.findViewById(id);
    }

    private void initViews() {
        rootView = findView(R.id.view_doc_center_top_info_root_view);
        headImageView = (SimpleDraweeView) findView(R.id.img_personal_center_head_image);
        nameView = (TextView) findView(R.id.tv_personal_center_name);
        deptAgeView = (TextView) findView(R.id.tv_personal_center_hospital_department_name_or_sex_age);
        professionalView = (TextView) findView(R.id.tv_personal_center_doc_professional);
        professionalInfoView = findView(R.id.personal_center_doc_professional_info_view);

        yubiLayout = findView(R.id.ll_personal_center_yubi);
        yubiCountView = (TextView) findView(R.id.tv_personal_center_yubi_count);
        newYubiView = (TextView) findView(R.id.tv_personal_center_new_yubi);
        scoreLayout = findView(R.id.ll_personal_center_score);
        scoreCountView = (TextView) findView(R.id.tv_personal_center_score_count);
        newScoreView = (TextView) findView(R.id.tv_personal_center_new_score);
        becomeDocButton = (TextView) findView(R.id.tv_become_to_doc);

        // The picker's result comes back through the host activity's onActivityResult, which has
        // to call this class's onActivityResult.
        headImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PhotoPickerDialog.getInstance(activity).show2();
            }
        });
        yubiLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The count shown now becomes the last-viewed value that loadYubiCount compares
                // against. Clearing the has-new flag and broadcasting lets other listeners update
                // their red point. The red drawable beside this entry is removed only by a later
                // comparison in loadYubiCount.
                ActivityUtils.gotoYubiDetailWebViewActivity(activity);

                //记录查看了玉币详细
                NoEncryptCorePref.getInstance(activity).setYubiAmount(yubiCountView.getText().toString());
                NoEncryptCorePref.getInstance(activity).setYubiAmountHasNew(false);
                sendRedPointChangedBroadcast();
            }
        });
        scoreLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same last-viewed bookkeeping as the yubi entry, using the score keys that
                // loadScore compares against.
                ActivityUtils.startMissionScoreListActivity(activity);

                //记录查看了我的任务积分
                NoEncryptCorePref.getInstance(activity).setTotalScore(scoreCountView.getText().toString());
                NoEncryptCorePref.getInstance(activity).setTotalScoreHasNew(false);
                sendRedPointChangedBroadcast();
            }
        });
        becomeDocButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the apply label set by loadApplyStatus acts on a click; while the pending
                // label is shown, the click does nothing.
                if (TextUtils.equals("申请成为医生", becomeDocButton.getText().toString())) {
                    //如果申请时间距离当前时间小于3天为申请过于频繁，否则可以进行申请
                    if (!TextUtils.isEmpty(applyTime) &&
                            System.currentTimeMillis() - DateUtils.parseDateTimeMillis(applyTime) < THREE_DAYS) {
                        // Example: an application 48 hours ago gives 172,800,000 < 259,200,000, so
                        // this dialog is shown. One 80 hours ago gives 288,000,000, so the confirm
                        // dialog opens instead.
                        showApplyTooFrequentDialog();
                    } else {
                        showApplyConfirmDialog();
                    }
                }
            }
        });
    }

    private void initRoleViews() {
        // Doctors load doctor details. Every other account loads user details and hides the
        // professional-title row, which only doctors fill.
        if (AccountType.isDoctor()) {
            fetchDocInfoAsync();
        } else {
            fetchUserInfoAsync();
            professionalInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * The two requests are independent and each updates its own views from its callback, so they
     * can finish in either order.
     */
    protected void loadHeaderData() {
        loadYubiCount();
        loadScore();
    }

    private void loadUserInfo() {
        // Inside the callback, the call in onSuccess resolves to the callback's own showUserInfo,
        // which shadows the outer method. That version checks isFinishing and then delegates
        // through PersonalCenterHeader.this. A failure only shows a toast, so the views keep the
        // cached content.
        BusinessLogic.loadUserDetailInfo(
                SessionStore.getAccountId(activity),
                new ResultCallback() {
                    public void showUserInfo(UserDetailInfo userInfo) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PersonalCenterHeader.this.showUserInfo(userInfo);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        UserDetailInfo userInfo = (UserDetailInfo) result;
                        showUserInfo(userInfo);
                    }

                    @Override
                    public void onFail(int errorCode, String message) {
                        ToastUtils.showBottom(activity, TextUtils.isEmpty(message) ? "获取个人信息失败，请稍后再试" :
                                message);
                    }
                }
        );
    }

    private void loadDocInfo() {
        // Same pattern as loadUserInfo: the callback's own showDocInfo checks isFinishing before
        // calling the outer method, and a failure only shows a toast.
        BusinessLogic.fetchDocDetailInfo(
                SessionStore.getAccountId(activity),
                new ResultCallback() {
                    public void showDocInfo(DocDetailInfo result) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PersonalCenterHeader.this.showDocInfo(result);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        DocDetailInfo docInfo = (DocDetailInfo) result;
                        showDocInfo(docInfo);
                    }

                    @Override
                    public void onFail(int errorCode, String message) {
                        ToastUtils.showBottom(activity, TextUtils.isEmpty(message) ? "获取个人信息失败，请稍后再试"
                                : message);
                    }
                }
        );
    }

    private void fetchDocInfoAsync() {
        new Thread() {
            @Override
            public void run() {
                // The local cache is read on a new thread, and the result goes to the handler as
                // message 101. A null result is passed through as well; showDocInfo ignores it,
                // but loadDocInfo still runs.
                DocDetailInfo result = BusinessLogic.getDocDetailInfoFromLocal(SessionStore.getAccountId
                        (activity));
                Message message = handler.obtainMessage(101, result);
                message.sendToTarget();
            }
        }.start();
    }

    private void fetchUserInfoAsync() {
        new Thread() {
            @Override
            public void run() {
                // Same as the doctor path, but it posts message 100 with the cached user details.
                UserDetailInfo result = BusinessLogic.getUserDetailInfoFromLocal(SessionStore.getAccountId
                        (activity));
                Message message = handler.obtainMessage(100, result);
                message.sendToTarget();
            }
        }.start();
    }

    private void showUserInfo(UserDetailInfo userInfo) {
        // A null profile changes nothing. The head falls back to the user default image unless a
        // non-empty URL is present.
        if (userInfo != null) {
            Uri head = FrescoImageLoader.resourceToUri(R.drawable.ic_default_head_image_user);
            if (userInfo.getBasicInfo() != null) {
                String url = userInfo.getBasicInfo().getImageUrl();
                if (!TextUtils.isEmpty(url)) {
                    head = Uri.parse(url);
                }
            }
            headImageView.setImageURI(head);
            // The rounding is applied again on every call, so the cached and network passes end
            // with the same corner radius.
            headImageView.getHierarchy().setRoundingParams(new RoundingParams()
                    .setCornersRadius(activity.getResources().getDimensionPixelSize(R.dimen
                            .common_size_4)));
            if (userInfo.getBasicInfo() != null) {
                String username = userInfo.getBasicInfo().getAccountName();
                // An empty name leaves the previous text in place instead of blanking it.
                if (!TextUtils.isEmpty(username)) {
                    nameView.setText(username);
                }
            }
            String birthday = userInfo.getBirthday();
            birthday = AppHelper.toTimestamp(birthday);
            // The second line is the gender text, four spaces, then the birthday after conversion
            // by AppHelper.toTimestamp.
            deptAgeView.setText(AppHelper.getGenderText(userInfo.getGender()) + "    " + birthday);
        }
    }

    private void showDocInfo(DocDetailInfo docInfo) {
        if (docInfo != null) {
            String docName = docInfo.getName();
            // Unlike the user path, the name and title are set without an emptiness check, so a
            // missing value replaces earlier text.
            nameView.setText(docName);
            professionalView.setText(docInfo.getProfressionalNameForDoc());
            Uri head = FrescoImageLoader.resourceToUri(R.drawable.ic_default_head_image_doc);
            if (docInfo.getBasicInfo() != null) {
                String url = docInfo.getBasicInfo().getImageUrl();
                if (!TextUtils.isEmpty(url)) {
                    head = Uri.parse(url);
                }
            }
            headImageView.setImageURI(head);
            headImageView.getHierarchy().setRoundingParams(new RoundingParams()
                    .setCornersRadius(activity.getResources().getDimensionPixelSize(R.dimen
                            .common_size_4)));
            // For doctors the second line shows hospital and department, joined by four spaces.
            deptAgeView.setText(docInfo.getHospitalNameForDoc() + "    " + docInfo
                    .getDepartmentNameForDoc());
        }
    }


    private void loadYubiCount() {
        // The count comes back as a String, and an empty value is shown as "0".
        BusinessLogic.fetchAmount("1",
                new ResultCallback() {

                    public void handleYubiCount(String yubiCount) {
                        if (TextUtils.isEmpty(yubiCount)) {
                            yubiCount = "0";
                        }
                        yubiCountView.setText(yubiCount);

                        //判断玉币是否有更新，有的话显示小红点
                        String amount = NoEncryptCorePref.getInstance(activity).getYubiAmount();
                        Drawable redPoint = activity.getResources().getDrawable(R.drawable
                                .ic_common_red_point);
                        redPoint.setBounds(new Rect(0, 0, redPoint.getMinimumWidth(), redPoint
                                .getMinimumHeight()));
                        // Example: a stored "120" and a fetched "150" show the red point and set
                        // has-new. After the user taps the entry, "150" is stored, so the next
                        // equal load clears the drawable. The comparison is on text, so "150" and
                        // "150.0" count as different.
                        if (!yubiCount.equals(amount)) {
                            newYubiView.setCompoundDrawables(redPoint, null, null, null);
                            NoEncryptCorePref.getInstance(activity).setYubiAmountHasNew(true);
                        } else {
                            newYubiView.setCompoundDrawables(null, null, null, null);
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        String yubiCount = (String) result;
                        handleYubiCount(yubiCount);
                    }

                    @Override
                    public void onFail(int errorCode, String message) {

                    }
                });
    }

    private void loadScore() {
        BusinessLogic.fetchTotalIntegral(
                new ResultCallback() {

                    public void handleScore(JSONObject result) {
                        // optString returns an empty string when "totalIntegral" is missing, and
                        // that case falls through to "0".
                        String totalScore = result.optString("totalIntegral");
                        if (TextUtils.isEmpty(totalScore)) {
                            totalScore = "0";
                        }
                        scoreCountView.setText(totalScore);

                        //判断任务积分是否有更新，有的话显示小红点
                        String score = NoEncryptCorePref.getInstance(activity).getTotalScore();
                        Drawable redPoint = activity.getResources().getDrawable(R.drawable
                                .ic_common_red_point);
                        redPoint.setBounds(new Rect(0, 0, redPoint.getMinimumWidth(), redPoint
                                .getMinimumHeight()));
                        // Same text comparison as for yubi, against the score last stored when the
                        // score entry was tapped.
                        if (!totalScore.equals(score)) {
                            newScoreView.setCompoundDrawables(redPoint, null, null, null);
                            NoEncryptCorePref.getInstance(activity).setTotalScoreHasNew(true);
                        } else {
                            newScoreView.setCompoundDrawables(null, null, null, null);
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject resultObj = (JSONObject) result;
                        handleScore(resultObj);
                    }

                    @Override
                    public void onFail(int errorCode, String message) {

                    }
                });
    }

    /**
     * 处理Activity的回调
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回数据
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An album result needs data for its Uri. The picker is dismissed before the result code
        // is checked, so a cancelled pick also closes it.
        if (requestCode == PhotoPickerDialog.REQUEST_ALBUM && data != null) {
            PhotoPickerDialog.getInstance(activity).dismiss();
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            Uri uri = data.getData();
            String filePath = BitmapUtils.getFilePathFromUri(activity, uri);
            AppHelper.cropImage(activity, filePath, 1.0);
        } else if (requestCode == PhotoPickerDialog.REQUEST_CAMERA) {
            PhotoPickerDialog.getInstance(activity).dismiss();
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            String filePath = PhotoPickerDialog.getInstance(activity).getCapturedPath();
            if (filePath == null) {
                ToastUtils.showBottom(activity, "拍摄失败");
                return;
            }
            AppHelper.cropImage(activity, filePath, 1.0);
        } else if (requestCode == CropHelper.REQUEST_CROP) {
            // Cropping is started by AppHelper.cropImage in both branches above, so its result
            // arrives here as a third request code.
            handleCropResult(resultCode, data);
        }
    }

    private void handleCropResult(int resultCode, Intent data) {
        // Only a successful crop goes on. The cropped file is passed to sampleAndRotateFile, and
        // the same path is then uploaded.
        if (resultCode == Activity.RESULT_OK) {
            Uri output = CropHelper.getCropResultUri(data);
            String filePath = BitmapUtils.getFilePathFromUri(activity, output);
            BitmapUtils.sampleAndRotateFile(activity, filePath);
            uploadHeadImage(filePath);
        }
    }

    private void uploadHeadImage(String filePath) {
        // The dialog is made non-cancelable so the user cannot dismiss it mid-upload. Both
        // callback paths dismiss it; the field is replaced on each upload.
        loadingDialog = LoadingDialog.create(activity, activity.getResources().getString(R
                .string.tip_upload_going));
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        BusinessLogic.uploadImage(filePath, new ResultCallback() {
            public void handleUploadResult(JSONObject response) {
                // The privacy report passes two types together with a two-element String array
                // whose entries are both null.
                DataReportManager.getInstance().reportPrivacyCollectBatch(new AppPrivacyType[]{
                        AppPrivacyType.ICON, AppPrivacyType.MULTIMEDIA}, new String[2]);
                // optString gives an empty string if "url" is missing, and toFullImageUrl turns
                // the returned path into the URL that is loaded into the head view.
                String imagePath = response.optString("url");
                loadHeadImage(ChatMessageUtils.toFullImageUrl(imagePath));
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(Object result) {
                JSONObject response = (JSONObject) result;
                handleUploadResult(response);
            }

            @Override
            public void onFail(int errorCode, String message) {
                loadingDialog.dismiss();
                ToastUtils.showBottomResource(activity, R.string.tip_upload_failure);
            }
        });
    }

    protected void loadHeadImage(String path) {
        // The path goes straight to FrescoImageLoader with zero for both size arguments.
        FrescoImageLoader.loadUrl(path, headImageView, 0, 0);
    }

    private void sendRedPointChangedBroadcast() {
        // The broadcast is local to the app process and carries only the action, with no extras.
        Intent intent = new Intent("com.oblerio.yixin.center_tab_red_point_changed");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * This method is public and also runs again from applyReceiver. A saved account that is a
     * valid email goes as the second argument of fetchUserRoles; any other account goes as the
     * first.
     */
    public void loadAccountInfo() {
        LoginClient loginClient = new LoginClient(activity);
        String currentAccount = SessionStore.getSavedAccount(activity);
        if (CommonUtils.isValidEmail(currentAccount)) {
            loginClient.fetchUserRoles(null, currentAccount, new ResultCallback() {
                public void handleRoles(Map<String, String> params) {
                    // Only ordinary users get an apply-status lookup, so the doctor button stays
                    // as laid out for everyone else.
                    if (AccountType.isUser()) {
                        loadApplyStatus(params);
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    Map<String, String> params = (Map<String, String>) result;
                    handleRoles(params);
                }

                @Override
                public void onFail(int errorCode, String message) {

                }
            });
        } else {
            // Same handling as the email branch, with the account in the other argument position.
            loginClient.fetchUserRoles(currentAccount, null, new ResultCallback() {
                public void handleRoles(Map<String, String> params) {
                    if (AccountType.isUser()) {
                        loadApplyStatus(params);
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    Map<String, String> params = (Map<String, String>) result;
                    handleRoles(params);
                }

                @Override
                public void onFail(int errorCode, String message) {

                }
            });
        }
    }

    private void loadApplyStatus(Map<String, String> params) {
        // Without role data there is no doctorFlag to branch on, so the button is left untouched.
        if (params == null || params.isEmpty()) {
            return;
        }
        BusinessLogic.fetchApplyDocHisInfo(new ResultCallback() {
            public void showApplyStatus(ApplyDocHisInfo info) {
                if (info == null) {
                    return;
                }

                String status = info.getStatus();
                // applyTime is stored even when the status hides the button, so a later click uses
                // the latest value.
                applyTime = info.getApplyTime();
                // With doctorFlag "1", only status "0" shows the pending label, and every other
                // status hides the button.
                if (TextUtils.equals("1", params.get("doctorFlag"))) {
                    if (TextUtils.equals("0", status)) {
                        becomeDocButton.setVisibility(View.VISIBLE);
                        becomeDocButton.setBackgroundResource(R.drawable
                                .ic_common_bg_gradient_orange);
                        becomeDocButton.setText("申请中，请等待认证结果");
                    } else {
                        becomeDocButton.setVisibility(View.GONE);
                    }
                } else {
                    // Otherwise "0" shows the pending label and "2" or "3" show the apply label on
                    // the blue background. "1" hides the button, "-1" shows the apply label, and
                    // any other status hides it.
                    if (TextUtils.equals("0", status)) {
                        becomeDocButton.setVisibility(View.VISIBLE);
                        becomeDocButton.setBackgroundResource(R.drawable
                                .ic_common_bg_gradient_orange);
                        becomeDocButton.setText("申请中，请等待认证结果");
                    } else if (TextUtils.equals("2", status) ||
                            TextUtils.equals("3", status)) {
                        becomeDocButton.setVisibility(View.VISIBLE);
                        becomeDocButton.setBackgroundResource(R.drawable
                                .ic_common_bg_gradient_yuge_blue);
                        becomeDocButton.setText("申请成为医生");
                    } else if (TextUtils.equals("1", status)) {
                        becomeDocButton.setVisibility(View.GONE);
                    } else if (TextUtils.equals("-1", status)) {
                        becomeDocButton.setVisibility(View.VISIBLE);
                        // For "-1" the background is not set, so the button keeps the background
                        // it already had.
                        becomeDocButton.setText("申请成为医生");
                    } else {
                        becomeDocButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onSuccess(Object result) {
                ApplyDocHisInfo info = (ApplyDocHisInfo) result;
                showApplyStatus(info);
            }

            @Override
            public void onFail(int errorCode, String message) {
                // On failure the button is shown with whatever text and background it already had.
                becomeDocButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showApplyConfirmDialog() {
        CustomAlertDialog.showStringConfirmDialogCancelable(activity, "提示",
                "请认真填写医生申请信息，无论是否认证通过，3天内无法发起新的申请，请谨慎操作",
                "去申请",

                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The receiver is registered before the form is opened so that the form's
                        // success broadcast can refresh the button. The extra marks the form as
                        // opened by an existing user.
                        registerApplyReceiver();
                        Intent intent = new Intent(activity, PerfectDocInfoActivity.class);
                        intent.putExtra("isRegisterByUser", true);
                        activity.startActivity(intent);
                    }
                },
                "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomAlertDialog.dismissAll();
                    }
                }, false);
    }

    private void showApplyTooFrequentDialog() {
        // Shown instead of the confirm dialog when fewer than THREE_DAYS have passed since
        // applyTime.
        CustomAlertDialog.showMessageDialog(activity, "提示", "您3天内已经进行过申请，请过段时间再试"
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomAlertDialog.dismissAll();
                    }
                });
    }

    public View getRootView() {
        return rootView;
    }

    public BroadcastReceiver applyReceiver = null;

    private void registerApplyReceiver() {
        // One receiver instance is created and registered once; the activity unregisters it at
        // destroy.
        if (applyReceiver == null) {
            applyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Reloading the account info runs loadApplyStatus again, so the button picks
                    // up the new application status.
                    if (action.equals("com.oblerio.yixin.apply_hospital_memb_success")) {
                        loadAccountInfo();
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter("com.oblerio.yixin.apply_hospital_memb_success");
            LocalBroadcastManager.getInstance(activity).registerReceiver(applyReceiver, intentFilter);
        }
    }

}
