/*
 * Lets a new user choose one of two roles during registration. When the launching intent carries a
 * verify code, role 1 registers at once through LoginClient with a generated password, saves the
 * returned account and user info, starts an access-token fetch and shows a dialog that leads to
 * PerfectUserInfoActivity. Role 2 passes the phone, password and code on to
 * PerfectDocInfoActivity. Without a code, the choice is forwarded to RegisterActivity. The
 * FinishActivityHelper registration in onCreate is paired with the unregister in onDestroy, and
 * the success path sends the finish broadcast.
 */
package com.oblerio.yixin.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.pref.AccountInfo;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.FinishActivityHelper;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.UserInfo;

import org.json.JSONObject;

public class RegisterChoseRoleActivity extends SlideAnimActivity {
    private ImageView userRoleView;
    private ImageView docRoleView;

    private LoadingDialog loadingDialog;
    private LoginClient registerService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_chose_role);
        initTitleBar();
        // 注册结束 Activity 表单
        new FinishActivityHelper(mActivity).register();

        registerService = new LoginClient(this);
        loadingDialog = LoadingDialog.create(mActivity);
        // The loading dialog can be dismissed with back while registration is still running.
        loadingDialog.setCancelable(true);

        userRoleView = (ImageView) findViewById(R.id.iv_chose_user_role);
        docRoleView = (ImageView) findViewById(R.id.iv_chose_doc_role);
        userRoleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseRole(1);
            }
        });
        docRoleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseRole(2);
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("注册示例");
        titleBar.alignTitleLeft();
    }

    /**
     * Decides between direct registration and the code-entry screen based on whether the intent
     * already carries a verify code.
     */
    private void chooseRole(int roleType) {
        if (isVerifyCodeProvided()) {
            // The password is generated, not typed by the user. Role 1 saves it locally, and role
            // 2 passes it on to the next screen.
            final String password = CommonUtils.generateRandomString();
            if (roleType == 1) {
                loadingDialog.show();
                registerService.registerAccount(
                        getIntent().getStringExtra("mobile"),
                        password,
                        getIntent().getStringExtra("verifyCode"),
                        null,
                        "0",
                        null,
                        new ResultCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                loadingDialog.dismiss();
                                // The mobile number is read from the intent again when the
                                // callback runs.
                                onRegisterSuccess(
                                        getIntent().getStringExtra("mobile"),
                                        password,
                                        (JSONObject) response);
                            }

                            @Override
                            public void onFail(int resultCode, String message) {
                                loadingDialog.dismiss();
                                ToastUtils.showBottom(mActivity, message);
                            }
                        });
            } else if (roleType == 2) {
                // Role 2 does not call the server here; it only hands the data on. Role types
                // other than 1 and 2 do nothing.
                goToPerfectDocInfo(getIntent().getStringExtra("mobile"),
                        password,
                        getIntent().getStringExtra("verifyCode"), 2);
            }
        } else {
            Intent intent;
            // The current intent is reused so its extras, such as mobile, travel on to
            // RegisterActivity along with the chosen role.
            if (getIntent() != null) {
                intent = getIntent();
                intent.setClass(mActivity, RegisterActivity.class);
            } else {
                intent = new Intent(mActivity, RegisterActivity.class);
            }
            intent.putExtra("selected_role_type", roleType);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        new FinishActivityHelper(mActivity).unregister();
    }

    private boolean isVerifyCodeProvided() {
        return (getIntent() != null) && (
                !TextUtils.isEmpty(getIntent().getStringExtra("verifyCode")));
    }

    /**
     * When the response is null, local data is neither cleared nor saved, but the token fetch and
     * the success dialog still run.
     */
    protected void onRegisterSuccess(String phoneNumber, String password, JSONObject response) {
        if (response != null) {
            // Existing user data is cleared before the new account is saved.
            AppHelper.clearUserData(mActivity);
            saveAccountInfo(phoneNumber, password, response);
        }
        initAppData();
        CustomAlertDialog.showResMessageDialog(mActivity,
                R.string.register_success,
                R.string.register_success_to_userinfo,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirming opens the user-info screen, closes all dialogs, broadcasts
                        // finish and then finishes this activity.
                        Intent intent = new Intent(mActivity, PerfectUserInfoActivity.class);
                        startActivity(intent);
                        CustomAlertDialog.dismissAll();
                        FinishActivityHelper.sendFinishBroadcast(mActivity);
                        finish();
                    }
                }, false);
    }

    private void initAppData() {
        // The token fetch's result is ignored on both success and failure.
        BusinessLogic.fetchAccessToken(new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onFail(int resultCode, String message) {
            }
        });
    }

    /**
     * Saves the account with auto-login on and the area-coded phone as its name, then parses
     * "basicInfo" into UserInfo. Any exception is logged, and refreshApplication is then skipped
     * because it sits inside the same try block.
     */
    private void saveAccountInfo(String phone, String accountPwd, JSONObject response) {
        try {
            String accountId = response.optString("accountId");
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setAccountId(accountId);
            accountInfo.setAccountPwd(accountPwd);
            accountInfo.setAccountName(
                    CommonUtils.prependAreaCode(mActivity, phone));
            accountInfo.setAutoLogin(true);
            SessionStore.saveAccountInfo(mActivity, accountInfo);
            UserInfo userInfo =
                    JSON.parseObject(response.optString("basicInfo"), UserInfo.class);
            BusinessLogic.saveUserInfo(userInfo);

            refreshApplication();
        } catch (Exception e) {
            Logger.logError("LoginActivity", e.toString());
        }
    }

    /**
     * Casting the application context to YixinApplication makes it recompute its account flags
     * from the data just saved.
     */
    public void refreshApplication() {
        ((YixinApplication) mActivity.getApplicationContext()).initAccountFlags();
    }

    /**
     * The extras keys used here must match the ones PerfectDocInfoActivity reads.
     */
    protected void goToPerfectDocInfo(String phone, String pwd, String verifyCode, int roleType) {
        Intent intent = new Intent(mActivity, PerfectDocInfoActivity.class);
        intent.putExtra("extra_phone", phone);
        intent.putExtra("extra_pwd", pwd);
        intent.putExtra("extra_verifycode", verifyCode);
        intent.putExtra("extra_roletype", roleType);
        startActivity(intent);
    }
}
