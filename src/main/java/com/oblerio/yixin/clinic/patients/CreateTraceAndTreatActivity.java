/*
 * Builds a form for entering a patient record: a follow-up when the isAddTrace extra is true, and
 * a chief-complaint record otherwise. onCreate reads the launch extras first, because the title,
 * the visible panels and the required field all depend on that mode. A location fix is requested
 * in the background and kept in shared fields. Pressing commit validates the mode's required text,
 * then sends every field, the location, panel JSON and picked images to BusinessLogic. Leaving
 * with unsaved input asks for confirmation first.
 */
package com.oblerio.yixin.clinic.patients;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.trace.ImagePickerHelper;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.date.LocationHelper;
import com.oblerio.yixin.core.model.AppPrivacyType;
import com.oblerio.yixin.core.model.TraceSign;
import com.oblerio.yixin.core.speechrecognizer.ScrollSpeechRecognizerEditText;

import java.util.List;

public class CreateTraceAndTreatActivity extends SlideAnimActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Shown only in follow-up mode, but its JSON is submitted in both modes.
     */
    private ServiceTypeForm photoPanel;
    private DiseaseHistoryForm attachmentPanel;
    private PatientHealthLogPanel patientInfoView;
    private View reasonView;
    private ScrollSpeechRecognizerEditText reasonContent;
    private ScrollSpeechRecognizerEditText chiefComplaintContent;
    private ImageView chiefComplaintRequiredIcon;
    private ScrollSpeechRecognizerEditText assessmentContent;
    private ScrollSpeechRecognizerEditText dispositionPlanContent;
    private View commitButton;
    /**
     * True selects follow-up mode: the reason view and both extra panels are shown, and the reason
     * becomes the required field instead of the chief complaint.
     */
    private boolean isAddTrace;
    private LocationHelper locationHelper;
    /**
     * Holds the first non-null fix; once set, later location callbacks are ignored.
     */
    private Location location = null;
    private ImagePickerHelper traceImageManager;
    private String signId = null;
    private String accountId;
    /**
     * Formatted from the stored fix; stays null until a fix arrives, and is submitted as null if
     * none has.
     */
    private String longitude;
    private String latitude;
    private String address = null;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_trace_treat);

        locationHelper = new LocationHelper(mActivity);
        if (getIntent() != null) {
            // A missing extra gives false, so the form opens in chief-complaint mode; accountId
            // and signId stay null if absent.
            isAddTrace = getIntent().getBooleanExtra("isAddTrace", false);
            accountId = getIntent().getStringExtra("accountId");
            signId = getIntent().getStringExtra("signId");
        }
        // Must run after the extras are read, since the views and panels depend on isAddTrace and
        // accountId.
        setupTitleBar();
        initViews();
        // Started last so the callback fields exist before any fix is stored.
        requestLocation();
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        if (isAddTrace) {
            titleBar.setTitle("");
        } else {
            titleBar.setTitle("");
        }
        titleBar.alignTitleLeft();
        titleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Binds the text fields, sets the mode's visibility, attaches a character watcher to each of
     * the five text inputs and wires the commit button.
     */
    private void initViews() {
        loadingDialog = LoadingDialog.create(this);
        loadingDialog.setCancelable(true);

        // The panel receives accountId, so it must be built after the intent has been read.
        patientInfoView = new PatientHealthLogPanel(mActivity, accountId);
        reasonView = findViewById(R.id.activity_create_trace_treat_reason_view);

        chiefComplaintRequiredIcon = findViewById(R.id.activity_create_trace_treat_chief_complaint_required_field_icon);

        reasonContent = findViewById(R.id.activity_create_trace_treat_reason_content);
        chiefComplaintContent = findViewById(R.id.activity_create_trace_treat_chief_complaint_content);
        assessmentContent = findViewById(R.id.activity_create_trace_treat_assessment_content);
        dispositionPlanContent = findViewById(R.id.activity_create_trace_treat_disposition_plan_content);
        commitButton = findViewById(R.id.activity_create_trace_treat_commit);

        // 判断是否是随访
        if (isAddTrace) {
            reasonView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the icon's space in the layout while showing the chief complaint as
            // optional in follow-up mode.
            chiefComplaintRequiredIcon.setVisibility(View.INVISIBLE);
        } else {
            reasonView.setVisibility(View.GONE);
            chiefComplaintRequiredIcon.setVisibility(View.VISIBLE);
        }

        traceImageManager = new ImagePickerHelper(mActivity);
        traceImageManager.setTipsText("建议上传如患者的照片、与患者的合照、患者带有日期的病例、检查单等一切能证明本次记录真实性的照片用于后续星桥官方核实。");
        reasonContent.addTextChangedListener(new CharLimitWatcher());
        chiefComplaintContent.addTextChangedListener(new CharLimitWatcher());
        assessmentContent.addTextChangedListener(new CharLimitWatcher());
        dispositionPlanContent.addTextChangedListener(new CharLimitWatcher());
        patientInfoView.getContentEditText().addTextChangedListener(new CharLimitWatcher());

        photoPanel = new ServiceTypeForm(mActivity, false, null);
        if (!isAddTrace) {
            photoPanel.setRootVisibility(View.GONE);
        }

        attachmentPanel = new DiseaseHistoryForm(mActivity, false, null);
        if (!isAddTrace) {
            attachmentPanel.setRootVisibility(View.GONE);
        }

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    // The server type is "1" for a follow-up and "2" for a chief-complaint record;
                    // the same value is returned to the caller on success.
                    String recordType = isAddTrace ? "1" : "2";
                    submitTrace(recordType,
                            reasonContent.getText().toString(),
                            longitude,
                            latitude,
                            address,
                            chiefComplaintContent.getText().toString(),
                            patientInfoView.getRecords(),
                            patientInfoView.getContentText(),
                            assessmentContent.getText().toString(),
                            dispositionPlanContent.getText().toString());
                }
            }
        });
    }

    /**
     * Checks only the mode's required field, after trimming: in follow-up mode a reason of "   "
     * trims to empty, shows the toast and returns false, while an empty chief complaint is
     * allowed.
     */
    private boolean validateInput() {
        if (isAddTrace) {
            // 校验内容为空
            if (TextUtils.isEmpty(reasonContent.getText().toString().trim())) {
                ToastUtils.showBottom(mActivity, "随访原因不能为空");
                return false;
            }
        } else {
            // 校验内容为空
            if (TextUtils.isEmpty(chiefComplaintContent.getText().toString().trim())) {
                ToastUtils.showBottom(mActivity, "主诉不能为空");
                return false;
            }
        }
        return true;
    }

    private void requestLocation() {
        locationHelper.requestLocation(new LocationListenerImpl());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fields are cleared before the helper is stopped so no stale fix remains on the destroyed
        // instance.
        clearLocation();
        locationHelper.stopLocation();
    }

    @Override
    public void onActionArrived(int action, String param) {
        super.onActionArrived(action, param);
    }


    private void clearLocation() {
        location = null;
        latitude = null;
        longitude = null;
        address = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dismissed first because the dialog may still be showing when the user returns from
        // another screen.
        loadingDialog.dismiss();
        super.onActivityResult(requestCode, resultCode, data);
        // The image picker gets the result first; if it consumes it, the location helper never
        // sees it.
        if (traceImageManager.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        locationHelper.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 102 is handled, and only by logging the first grant result; the length
        // check prevents an index error on an empty array.
        if (requestCode == 102 && grantResults != null && grantResults.length > 0) {
            Logger.logDebug("TraceSignedActivity", "onRequestPermissionsResult" + grantResults[0]);
        }
    }

    /**
     * Shows the loading dialog until one of the callbacks dismisses it, then sends all values with
     * the panel JSON and image paths in one call.
     */
    private void submitTrace(String recordType, String reasonContent, String longitude, String latitude, String address, String chiefComplaintContent, List<Object> diseaseGroupData, String nowState, String assessmentContent, String dispositionPlanContent) {
        loadingDialog.show();
        String reason = "".equals(recordType) ? "" : reasonContent;
        BusinessLogic.submitTraceRecord(signId, accountId, recordType, reason, longitude, latitude, address, chiefComplaintContent, diseaseGroupData, nowState, assessmentContent, dispositionPlanContent, photoPanel.buildJson(), attachmentPanel.collectHistoryJson(), traceImageManager.getImagePaths(), new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                TraceSign traceSign = (TraceSign) obj;
                loadingDialog.dismiss();
                // 埋点：上报定位信息的采集
                if (!TextUtils.isEmpty(longitude)) {
                    DataReportManager.getInstance().reportPrivacyCollect(AppPrivacyType.GPS, longitude + "," + latitude);
                }

                ToastUtils.showBottom(mActivity, "");
                Intent ret = new Intent();
                ret.putExtra("recordType", recordType);
                // Returns RESULT_OK with recordType so the calling screen can tell which kind of
                // record was created.
                setResult(RESULT_OK, ret);
                finish();
            }

            @Override
            public void onFail(int code, String msg) {
                loadingDialog.dismiss();
                // A null or empty server message is replaced with the fallback text.
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(msg) ? "" : msg);
            }
        });
    }

    /**
     * 位置回调监听
     */
    private class LocationListenerImpl implements LocationHelper.LocationCallback {
        @Override
        public void onSuccessLocation(AMapLocation aLocation) {
            // Keeps the first fix only, so the submitted coordinates do not change while the user
            // is typing.
            if (location != null) {
                return;
            }
            // A null fix leaves all location fields unset, so a later callback can still fill
            // them.
            if (aLocation != null) {
                location = aLocation;
                longitude = String.format("", location.getLongitude());
                latitude = String.format("", location.getLatitude());
                address = aLocation.getAddress();
            }
        }

        @Override
        public void onFailedLocation() {
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses with any entered content go through the confirmation dialog instead of
        // closing at once.
        if (hasUnsavedInput()) {
            showExitConfirm();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Unlike validation, text is not trimmed here, so a field holding only spaces still counts as
     * unsaved and triggers the prompt.
     */
    private boolean hasUnsavedInput() {
        return !TextUtils.isEmpty(reasonContent.getText().toString())
                || !TextUtils.isEmpty(chiefComplaintContent.getText().toString())
                || !TextUtils.isEmpty(assessmentContent.getText().toString())
                || !TextUtils.isEmpty(dispositionPlanContent.getText().toString())
                || !TextUtils.isEmpty(patientInfoView.getContentText())
                || !traceImageManager.getImagePaths().isEmpty()
                || !patientInfoView.getRecords().isEmpty();
    }

    private void showExitConfirm() {
        String tip = !isAddTrace ? "" : "";
        // Confirming finishes the activity and drops the input; the cancel listener does nothing,
        // so the form stays open.
        CustomAlertDialog.showConfirmDialog(
                mActivity,
                getResources().getString(R.string.alert_text),
                tip,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }
        );
    }

    /**
     * Only warns and does not block input: once the text reaches 200 characters, every further
     * change shows the toast again.
     */
    private class CharLimitWatcher implements TextWatcher {
        private CharSequence text;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Stores the sequence here so afterTextChanged can read its length after the edit is
            // applied.
            text = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 达到字数上限时提示
            if (text.length() >= 200) {
                ToastUtils.showBottom(mActivity, "你输入的字数已经达到200，不能继续输入");
            }
        }
    }
}
