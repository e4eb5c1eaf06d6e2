/*
 * Form that creates a care-helper chat room from a chosen patient account, an optional recovery
 * plan, picked images and required text. submit validates the patient and the text, then calls
 * createRecoveryChatRoom. Before opening the chat window it makes sure the patient's user info is
 * cached, fetching it first if needed. Activity results are offered to the image helper, then to
 * the plan helper, then to the patient selection. Pressing back asks for confirmation whenever
 * anything has been entered.
 */
package com.oblerio.yixin.chat.care;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.peer.AbsCreateServiceActivity;
import com.oblerio.yixin.chat.trace.AbstractPatientInfoForm;
import com.oblerio.yixin.chat.trace.AccountInputBase;
import com.oblerio.yixin.chat.trace.GuardianAccountInput;
import com.oblerio.yixin.chat.trace.ImagePickerHelper;
import com.oblerio.yixin.chat.trace.RecoveryPlanHelper;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.RecoveryPlan;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.List;

public class CreateCareHelperActivity extends AbsCreateServiceActivity implements View.OnClickListener {
    private ImagePickerHelper selector;
    private TextView contentInput;
    protected View commitButton;
    private AbstractPatientInfoForm patientPicker;
    private RecoveryPlanHelper planPicker;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_care_helper);
        // Created before the views are set up because submit and its callbacks depend on it.
        loadingDialog = LoadingDialog.create(mActivity);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.setTitle("");
        titleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        patientPicker = new GuardianAccountInput(mActivity, new AccountInputBase.AccountInputListener() {
            @Override
            public void onNotRegistered(String phone) {
                // An unregistered phone number opens the patient picker.
                patientPicker.showPatientPicker();
            }

            @Override
            public void onInputChanged(View view, String account) {

            }

            @Override
            public void onRegistered(String account) {
            }
        });
        // The address, contact, gender, age and search parts of the patient form are hidden, so
        // only the account part is used.
        patientPicker.hideGenderAndAge();
        patientPicker.hideAddress();
        patientPicker.hideContact();
        patientPicker.setSearchVisibility(View.GONE);
        patientPicker.setSwitchEnabled(true);
        planPicker = new RecoveryPlanHelper(mActivity);
        selector = new ImagePickerHelper(mActivity);
        selector.setTipsText("");
        planPicker.setRootVisibility(View.VISIBLE);
        // The plan starts as null; onBackPressed treats a non-null plan as unsaved input.
        planPicker.setPlan((RecoveryPlan) null);
        commitButton = findViewById(R.id.activity_create_care_helper_commit);
        commitButton.setOnClickListener(this);

        contentInput = (EditText) findViewById(R.id.activity_create_down_trace_content);
    }

    @Override
    public void onClick(View view) {
        if (view == commitButton) {
            submit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each helper returns true when the result belongs to it, and the order decides which
        // helper gets the first chance at a request code.
        if (selector.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (planPicker.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            // Request 100 returns the chosen patient under "extra_data_patientinfo"; its account
            // id is fed into the picker and the commit button is enabled.
            if (requestCode == 100) {
                if (data != null) {
                    UserInfo info = (UserInfo) data.getSerializableExtra("extra_data_patientinfo");
                    if (info != null) {
                        commitButton.setEnabled(true);
                        patientPicker.onPhoneEntered(info.getAccountId());
                    }
                }
            }
        }
    }

    private boolean checkContentFilled(boolean showTip){
        if (!TextUtils.isEmpty(contentInput.getText())){
            return true;
        }else{
            if (showTip) {
                ToastUtils.showBottom(getApplicationContext(), "");
            }
            return false;
        }
    }

    protected void submit() {
        // A failed validation shows its own tip, so nothing else is reported here.
        if (!validateInput(true)) {
            return;
        }

        final String grapherId = patientPicker.getAccountId();
        if (TextUtils.isEmpty(grapherId)){
            ToastUtils.showBottom(getApplicationContext(), "请选择要护理的人");
            return;
        }
        loadingDialog.setMessage("");
        loadingDialog.show();
        // The room is created with the selected plan, the typed content, the patient id and the
        // picked image paths.
        BusinessLogic.createRecoveryChatRoom(planPicker.getPlan(), "", contentInput.getText().toString(), "", grapherId, null, null, selector.getImagePaths(), new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                handleRoomCreated((ChatRoom) object);
            }

            public void handleRoomCreated(final ChatRoom room) {
                // If no user info for the patient is available, it is fetched before the chat
                // window opens. On a failed fetch only the loading dialog is dismissed and the
                // chat window is not opened.
                if (BusinessLogic.getUserInfo(grapherId) == null) {
                    BusinessLogic.fetchUserInfos(new String[] {grapherId}, new ResultCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            handleUserInfos((List<UserInfo>) object);
                        }

                        public void handleUserInfos(List<UserInfo> userInfos) {
                            loadingDialog.dismiss();
                            startChatWindow(room.getSessionId());
                        }

                        @Override
                        public void onFail(int recode, String redesc) {
                            loadingDialog.dismiss();
                        }
                    });
                } else {
                    loadingDialog.dismiss();
                    startChatWindow(room.getSessionId());
                }
            }

            @Override
            public void onFail(int recode, String redesc) {
                loadingDialog.dismiss();
                // The server's description is shown as a toast, and the form stays open so it can
                // be submitted again.
                ToastUtils.showBottom(mActivity, "" + redesc);
            }
        });
    }

    protected boolean validateInput(boolean showErrorTips){
        // Short-circuit evaluation checks the content only when the patient input is valid, so at
        // most one error tip appears.
        return patientPicker.validateInput(showErrorTips) && checkContentFilled(showErrorTips);
    }
    
    protected void confirmExit(){
        // The second listener does nothing, so cancelling leaves the user on the form.
        CustomAlertDialog.showConfirmDialog(mActivity, getResources().getString(R.string.alert_text), "是否退出本次护理", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyboard(view);
                mActivity.finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public void onBackPressed(){
        // Any entered patient, image, plan or content triggers the exit confirmation; an untouched
        // form closes directly.
        if (patientPicker.validateInput(false) || !selector.getImagePaths().isEmpty() || planPicker.getPlan() != null || checkContentFilled(false)) {
            confirmExit();
        } else {
            super.onBackPressed();
        }
    }
}
