/*
 * Collects a discharge diagnosis, optional images and a recovery plan with ICD-10 codes, then asks
 * the backend to create a down-trace chat room and hands its session id back to the launching
 * screen. onCreate builds the title bar and the two helpers, prefills the text and images from the
 * "diagnoseText" and "diagnoseImageList" extras, and registers a local receiver that feeds ICD-10
 * selections into the plan picker. On commit the input is validated, a patient id is required, and
 * a confirmation dialog may come first. createChatRoom then runs, and success finishes with
 * RESULT_OK and a "channelId" extra.
 */
package com.oblerio.yixin.chat.trace;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.peer.AbsCreateServiceActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.RecoveryPlan;
import com.oblerio.yixin.core.speechrecognizer.ScrollSpeechRecognizerEditText;

import java.util.ArrayList;

public class CreateDownTraceStepTwoActivity extends AbsCreateServiceActivity implements View.OnClickListener {


    /**
     * Holds the recovery plan and ICD-10 codes that createChatRoom reads at request time.
     * Broadcasts and activity results update it while the screen is open.
     */
    private RecoveryPlanHelper planPicker;

    protected View commitButton;
    private LoadingDialog loadingDialog;
    private ScrollSpeechRecognizerEditText contentEdit;

    //  添加诊断报告单和病例
    private ImagePickerHelper imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_down_trace_step_two);
        // Created once and reused: shown just before the create request and dismissed in both of
        // its callbacks.
        loadingDialog = LoadingDialog.create(mActivity);
        initTitleBar();
        initViews();
        // Registered here and unregistered in onDestroy, so the ICD-10 broadcast reaches the
        // picker only while this activity exists.
        registerReceiver();
    }

    private void initTitleBar() {
        TitleBar bar = new TitleBar(mActivity);
        bar.setTitle("创建下转随访");
        bar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        planPicker = new RecoveryPlanHelper(mActivity);
        imageList = new ImagePickerHelper(mActivity);
        imageList.setTipsText("建议上传出院证明、病例、检查单等资料");

        planPicker.setRootVisibility(View.VISIBLE);
        // The cast selects the RecoveryPlan overload of setPlan, so the picker starts with no
        // plan.
        planPicker.setPlan((RecoveryPlan) null);

        commitButton = findViewById(R.id.activity_create_down_trace_commit);
        commitButton.setOnClickListener(this);

        contentEdit = findViewById(R.id.activity_create_down_trace_content);

        String diagnoseText = getIntent().getStringExtra("diagnoseText");
        if (!TextUtils.isEmpty(diagnoseText)) {
            contentEdit.setText(diagnoseText);
        }

        ArrayList<String> imagePath = getIntent().getStringArrayListExtra("diagnoseImageList");
        if (imagePath != null && !imagePath.isEmpty()) {
            imageList.addImages(imagePath);
        }
    }

    /**
     * Stays null until registerReceiver builds it. unregisterReceiver passes this same instance.
     */
    BroadcastReceiver receiver;

    /**
     * One receiver instance is created and reused. Each "com.oblerio.yixin.icd_10_select" local
     * broadcast replaces the picker's ICD-10 codes with "selectItems", which may be null if the
     * sender omits it.
     */
    private void registerReceiver() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ArrayList<String> icd10s = intent.getStringArrayListExtra("selectItems");
                    planPicker.setIcd10Codes(icd10s);
                }
            };
        }
        IntentFilter filter = new IntentFilter("com.oblerio.yixin.icd_10_select");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(receiver, filter);
    }

    /**
     * Any exception from unregistering is swallowed, so onDestroy finishes even if registration
     * never happened.
     */
    private void unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(receiver);
        } catch (Exception e) {
            //ignore
        }
    }
    @Override
    public void onClick(View v) {
        // Checks run in this order: diagnosis text, then patient id, then the image check, and
        // each failure stops the commit.
        if (v == commitButton) {
            if(!validateInput(true)){
                return;
            }

            final String patientId = getPatientAccountId();
            if(TextUtils.isEmpty(patientId)){
                ToastUtils.showBottom(getApplicationContext(), "请选择患者");
                return;
            }
            // The dialog appears only when a target account id is present and the image container
            // has exactly one child view. With no target id the room is created at once.
            if (!TextUtils.isEmpty(getTargetAccountId()) && imageList.imageContainer.getChildCount() == 1) {
                CustomAlertDialog.showStringConfirmDialog(mActivity,
                        "提示",
                        "您未上传患者诊断检查报告单或出院证明等图片资料，可能会影响到基层医生的后续随访及您的渔币奖励，是否继续？",
                        "继续发起",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                createChatRoom(patientId);
                            }
                        }, "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
            } else {
                createChatRoom(patientId);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each helper returns true when it consumed the result. The image helper is asked first,
        // so a request code both recognise goes only to the images.
        if (imageList.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (planPicker.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
    }

    /**
     * TextUtils.isEmpty does not trim, so text made only of spaces passes this check. showLog
     * decides whether the toast appears.
     */
    private boolean checkDiagnoseText(boolean showLog) {
        if (TextUtils.isEmpty(contentEdit.getText())) {
            if (showLog) {
                ToastUtils.showBottom(getApplicationContext(), "请填写出院诊断");
            }
            return false;
        }
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * getStringExtra gives null when the extra is absent, so the "" default applies only when
     * there is no intent. Callers test with TextUtils.isEmpty, which covers both cases.
     */
    private String getTargetAccountId(){
        Intent data = getIntent();
        String targetAccountId = "";
        if (data != null) {
            targetAccountId = data.getStringExtra("targetAccountId");
        }
        return targetAccountId;
    }

    private String getPatientAccountId(){
        Intent data = getIntent();
        String patientAccountId = "";
        if (data != null) {
            patientAccountId = data.getStringExtra("patientAccountId");
        }
        return patientAccountId;
    }

    private String getMainAccountId(){
        Intent data = getIntent();
        String mainAccountId = "";
        if (data != null) {
            mainAccountId = data.getStringExtra("mainAccountId");
        }
        return mainAccountId;
    }

    protected void createChatRoom(final  String  patientAccountId) {

        String targetAccountId = getTargetAccountId();
        String mainAccountId = getMainAccountId();
        loadingDialog.show();
        // Plan, ICD-10 codes, image paths and diagnosis text are all read now, at the moment of
        // the request. Edits made while the request is in flight are not sent.
        BusinessLogic.createRecoveryChatRoomWithExtra(planPicker.getPlan(), targetAccountId, contentEdit.getText().toString(), "", patientAccountId,null, null,imageList.getImagePaths(), mainAccountId, planPicker.getIcd10Codes(),
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // onSuccess expects the result to be a ChatRoom.
                        onRoomCreated((ChatRoom) result);
                    }

                    public void onRoomCreated(ChatRoom room) {
                        loadingDialog.dismiss();
                        returnChannelId(room.getSessionId());
                    }

                    @Override
                    public void onFail(int errorCode, String message) {
                        loadingDialog.dismiss();
                        // Concatenating with "" turns a null message into the text "null" instead
                        // of passing null to the toast.
                        ToastUtils.showBottom(mActivity, "" + message);
                    }
                });
    }

    /**
     * The caller receives RESULT_OK with the new room's session id under "channelId", and this
     * screen closes.
     */
    private void returnChannelId(String channelId) {
        Intent intent = new Intent();
        intent.putExtra("channelId", channelId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Only the diagnosis text is checked. showTips is forwarded to control the toast.
     */
    protected boolean validateInput(boolean showTips) {
        if (!checkDiagnoseText(showTips)) {
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The title bar's back button also ends up here.
        super.onBackPressed();
    }
}
