/*
 * Runs the first screen of face verification. On creation it asks the backend whether the account
 * already has face data, and it retitles the description and button from the answer. The start
 * button reuses that answer or queries again if none is stored. An unenrolled account then goes to
 * step two. An enrolled account goes to step three, but only after the camera permission is
 * granted. The incoming intent is forwarded to the next screen, and a FinishActivityHelper is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.oblerio.yixin.core.facedetect;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.FinishActivityHelper;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;

public class VerifyFaceStepOneActivity extends SlideAnimActivity {
    /**
     * -1 means unknown. It stays -1 when the account id is empty, when a query fails or returns
     * null, or while a reply is pending; proceedToNextStep treats -1 as an error.
     */
    int registrationState = -1; // 0-未注册；1-已注册
    private FinishActivityHelper finishActivityHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_face_step_one);
        setupTitleBar();
        // 基础数据初始化
        // 1. query:判断之前是否完成首次面部信息录入
        checkRegistrationStatus();
        setupStartButton();
        finishActivityHelper = new FinishActivityHelper(mActivity);
        finishActivityHelper.register();
    }

    private void setupStartButton() {
        Button startButton = (Button) findViewById(R.id.verify_face_step_one_start_btn);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the answer from the onCreate query once it has arrived. Otherwise it asks
                // again and moves on as soon as the reply comes.
                if(VerifyFaceStepOneActivity.this.registrationState == -1) {
                    BusinessLogic.queryFaceRegistered(VerifyFaceStepOneActivity.this.getAccountId(), new ResultCallback() {
                        @Override
                        public void onSuccess(Object resultObj) {
                            handleResult((Boolean)resultObj);
                        }
                        public void handleResult(Boolean isRegistered) {
                            if (isRegistered != null) {
                                VerifyFaceStepOneActivity.this.registrationState = (isRegistered ? 1 : 0);
                            }
                            // Called even for a null answer; the state is then still -1, so only
                            // the error toast appears.
                            proceedToNextStep();

                        }
                        @Override
                        public void onFail(int errorCode, String error) {
                            // A failure leaves the state unchanged, so the next click queries
                            // again.
                            ToastUtils.showBottom(VerifyFaceStepOneActivity.this.mActivity, "" + error);
                        }
                    }); 
                } else {
                    proceedToNextStep();
                }
            }
        });
    }

    private void proceedToNextStep() {
        // The incoming intent is reused, so its extras, such as accountId, reach the next step. It
        // is final so the permission callback can use it.
        final Intent intent = getIntent();
        int state = VerifyFaceStepOneActivity.this.registrationState;
        // Unenrolled accounts go to step two with no camera check here; only enrolled ones need
        // the camera permission before step three starts.
        if (state == 0) {
            intent.setClass(mActivity, VerifyFaceStepTwoActivity.class);
            startActivity(intent);
        } else if (state == 1) {
            PermissionsUtil.requestPermissions(mActivity, "相机权限使用说明", "示例应用想使用您的相机权限，用于人脸验证功能",
                    new PermissionCallback() {
                        @Override
                        public void permissionGranted(String[] permissions) {
                            intent.setClass(VerifyFaceStepOneActivity.this.mActivity, VerifyFaceStepThreeActivity.class);
                            intent.putExtra("isFirstTime", false);
                            startActivity(intent);
                        }

                        @Override
                        public void permissionDenied(String[] permissions) {
                            ToastUtils.showBottom(YixinApplication.instance, "未获取到摄像头权限");
                        }
                    }, new String[]{Manifest.permission.CAMERA});
        } else {
            // Reached only while registrationState is still -1.
            ToastUtils.showBottom(mActivity, "接口请求错误");
        }
    }

    private void setupTitleBar() {
        TitleBar tb = new TitleBar(mActivity);
        tb.alignTitleLeft();
        tb.setTitle("人脸认证");
    }

    private void checkRegistrationStatus() {
        String accountId = getAccountId();
        // TextUtils.isEmpty treats null and "" alike, so with no account id nothing is queried,
        // the state stays -1 and the default layout text stays.
        if(!TextUtils.isEmpty(accountId)) {
            final LoadingDialog dialog = LoadingDialog.create(mActivity);
            // Cancelable, so the user can dismiss the spinner. A click before the reply arrives
            // then starts its own query, because the state is still -1.
            dialog.setCancelable(true);
            dialog.show();
            BusinessLogic.queryFaceRegistered(accountId, new ResultCallback() {
                @Override
                public void onSuccess(Object resultObj) {
                    handleResult((Boolean)resultObj);
                }
                public void handleResult(Boolean isRegistered) {
                    // The dialog is dismissed on both the success and failure paths, so it never
                    // outlives the request.
                    dialog.dismiss();
                    if (isRegistered != null) {
                        VerifyFaceStepOneActivity.this.registrationState = (isRegistered ? 1 : 0);
                        // Text changes only for a definite answer; a null result leaves both the
                        // layout text and the -1 state as they were.
                        updateDescription(isRegistered);
                    }
                }

                @Override
                public void onFail(int errorCode, String error) {
                    dialog.dismiss();
                    ToastUtils.showBottom(VerifyFaceStepOneActivity.this.mActivity, "" + error);
                }
            });
        }
    }

    private void updateDescription(boolean isRegistered) {
        TextView textView = (TextView) findViewById(R.id.verify_face_step_one_desc);
        Button button = (Button) findViewById(R.id.verify_face_step_one_start_btn);
        // The button label matches the path proceedToNextStep will take: verification when true,
        // first-time enrolment when false.
        if (isRegistered) {
            textView.setText("您的账号已经录入过面部信息，您可以直接进行认证");
            button.setText("开始认证");
        } else {
            textView.setText("您的账号从未进行过人脸认证，请按步骤进行面部信息录入");
            button.setText("首次面部信息录入");
        }
    }

    /**
     * Returns "" when there is no intent or no accountId extra. If the extra exists but holds
     * null, getStringExtra returns null instead.
     */
    private String getAccountId() {
        String accountId = "";
        if(getIntent() != null && getIntent().hasExtra("accountId")) {
            accountId = getIntent().getStringExtra("accountId");
        }
        return accountId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishActivityHelper.unregister();
    }
}
