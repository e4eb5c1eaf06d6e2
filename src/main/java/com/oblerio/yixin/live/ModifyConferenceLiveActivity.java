/*
 * Lets the user edit an existing conference live stream, which arrives as a JSON string in the
 * "live_json" intent extra. The form is filled from that record, and the same record later serves
 * as the baseline for change detection and as the source of appName, streamName and sessionId.
 * Saving validates the form and builds a parameter map. If a new local cover was picked, it
 * uploads that cover first, then sends the update. The server's reply goes back to the caller
 * through setResult, and pressing back with edits pending offers to save.
 */
package com.oblerio.yixin.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResponseCallback;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.DateTimeSelectDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyConferenceLiveActivity extends SlideAnimActivity {
    private View selectTimeLayout;
    private TextView timeText;
    private LiveCoverSelector coverUploader;
    private EditText titleEdit;
    private EditText noticeEdit;
    private HospitalRegionSelector scopeSelector;
    private CheckBox forceRemindBox;
    private TextView saveButton;
    private LoadingDialog loadingDialog;
    /**
     * Original record parsed from the intent extra. It stays null if parsing throws, because
     * parseLiveJson only assigns it on success.
     */
    private JSONObject liveJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parseLiveJson must run before initViews, because initViews reads liveJson to build the
        // scope selector and prefill the fields.
        setContentView(R.layout.activity_create_conference_live);
        initTitleBar();
        parseLiveJson();
        initViews();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("医生线上会议直播");
        titleBar.alignTitleLeft();
        titleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void parseLiveJson() {
        if (getIntent() != null) {
            try {
                liveJson = new JSONObject(getIntent().getStringExtra("live_json"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity, "保存中...");
        loadingDialog.setCancelable(true);
        selectTimeLayout = findViewById(R.id.ll_select_create_time);
        timeText = (TextView) findViewById(R.id.tv_selected_time);
        // Cover selection comes back through onActivityResult, which forwards every result to this
        // selector.
        coverUploader = new LiveCoverSelector(mActivity, LiveType.CONFERENCE_LIVE);
        titleEdit = (EditText) findViewById(R.id.et_live_title);
        noticeEdit = (EditText) findViewById(R.id.et_live_room_notice);
        // The scope selector starts from the stored scopeType, scopeId and scopeHospitalName, so
        // an unchanged scope compares equal in hasUnsavedChanges.
        scopeSelector = new HospitalRegionSelector(mActivity, liveJson.optString("scopeType"), liveJson.optString("scopeId")
                , liveJson.optString("scopeHospitalName"));
        forceRemindBox = (CheckBox) findViewById(R.id.check_box_create_conference_force_remind);
        saveButton = (TextView) findViewById(R.id.tv_save_live);
        saveButton.setText("保存修改");
        if (liveJson != null) {
            // Keeps only the first 16 characters of the stored time. For a value shaped like
            // yyyy-MM-dd HH:mm:ss that is yyyy-MM-dd HH:mm. saveLive and hasUnsavedChanges append
            // ":00" to turn the shown text back into the stored form.
            if (liveJson.optString("appointmentTime") != null && liveJson.optString("appointmentTime").length() >= 16) {
                timeText.setText(liveJson.optString("appointmentTime").substring(0, 16));
            }
            timeText.setTextColor(getResources().getColor(R.color.common_black));
            // ext05 holds the remote cover URL; it is shown only when non-empty.
            if (!TextUtils.isEmpty(liveJson.optString("ext05"))) {
                coverUploader.setRemoteCover(liveJson.optString("ext05"));
            }
            titleEdit.setText(liveJson.optString("title"));
            if (!TextUtils.isEmpty(liveJson.optString("notice"))) {
                noticeEdit.setText(liveJson.optString("notice"));
            }
            // ext01 equal to "1" checks the force-remind box; any other value, including missing,
            // unchecks it. saveLive writes it back as "1" or "0".
            if (TextUtils.equals("1", liveJson.optString("ext01"))) {
                forceRemindBox.setChecked(true);
            } else {
                forceRemindBox.setChecked(false);
            }
        }

        selectTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLive();
            }
        });
    }

    private void showTimePicker() {
        DateTimeSelectDialog selectDialog = new DateTimeSelectDialog(this, new DateTimeSelectDialog.DateTimeSelectListener() {
            @Override
            public void onDateTimeChanged(DateTimeSelectDialog dialog, String date, String time) {

            }

            @Override
            public void onConfirm(String date, String time) {
                // The picker result replaces the placeholder text, so validateInput no longer
                // treats the time as unset.
                timeText.setText(date + " " + time);
                timeText.setTextColor(getResources().getColor(R.color.common_black));
            }
        });
        selectDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean validateInput() {
        // An unset time is detected by comparing the shown text with the literal placeholder
        // string, so the placeholder must match the layout's initial text.
        if (TextUtils.isEmpty(timeText.getText().toString()) || TextUtils.equals("选择开播时间", timeText.getText().toString())) {
            ToastUtils.showBottom(mActivity, "请选择开播时间");
            return false;
        }
        if (TextUtils.isEmpty(titleEdit.getText().toString())) {
            ToastUtils.showBottom(mActivity, "请输入线上会议直播标题");
            return false;
        }
        // An empty visible range fails validation without its own toast here.
        if (TextUtils.isEmpty(scopeSelector.getVisibleRange())) {
            return false;
        }
        if (TextUtils.isEmpty(scopeSelector.getSelectedRegionCode())) {
            ToastUtils.showBottom(mActivity, "请选择可见范围");
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        coverUploader.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Validates first, then fixes ext05 in one of three ways before calling submitLive. Every path
     * shows the loading dialog, and every path's callbacks dismiss it.
     */
    private void saveLive() {
        if (!validateInput()) {
            return;
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("title", titleEdit.getText().toString());
        if (!TextUtils.isEmpty(noticeEdit.getText().toString())) {
            params.put("notice", noticeEdit.getText().toString());
        }
        // Restores the seconds part that the display dropped, e.g. "yyyy-MM-dd HH:mm" becomes
        // "yyyy-MM-dd HH:mm:00".
        params.put("appointmentTime", timeText.getText().toString() + ":00");
        params.put("liveType", "2");
        params.put("scopeType", scopeSelector.getVisibleRange());
        params.put("scopeId", scopeSelector.getSelectedRegionCode());
        params.put("scopeHospitalName", scopeSelector.getSearchKeyword());
        params.put("ext01", forceRemindBox.isChecked() ? "1" : "0");

        // A non-empty local path means a new cover was chosen. It is uploaded first, and the
        // update is sent only from the upload callback, which is why params is final and captured.
        String localCoverPath = coverUploader.getCoverPath();
        if (!TextUtils.isEmpty(localCoverPath)) {
            loadingDialog.show();
            BusinessLogic.uploadFile(localCoverPath, new ResponseCallback() {
                @Override
                public void onResponse(JSONObject rtnJsonObj) {
                    if (rtnJsonObj != null) {
                        // The first entry of urlList becomes the new cover URL. A null reply, or a
                        // missing or empty list, falls through to the failure toast.
                        JSONArray jsonArray = JSON.parseArray(rtnJsonObj.optString("urlList"));
                        if (jsonArray != null && !jsonArray.isEmpty()) {
                            final String coverUrl = (String) jsonArray.get(0);
                            params.put("ext05", coverUrl);
                            submitLive(params);
                            return;
                        }
                    }
                    loadingDialog.dismiss();
                    ToastUtils.showBottom(mActivity, "上传封面图失败，请取消重试");
                }

                @Override
                public void onError(int code, String errInfo) {
                    loadingDialog.dismiss();
                    ToastUtils.showBottom(mActivity, "上传封面图失败，请取消重试");
                }
            });
        } else {
            // No new local file. If the original had a cover but the selector's URL is now empty,
            // the cover was removed and ext05 is cleared with "". Otherwise the original value is
            // sent back unchanged.
            if (!TextUtils.isEmpty(liveJson.optString("ext05"))) {
                if (TextUtils.isEmpty(coverUploader.getCoverUrl())) {
                    loadingDialog.show();
                    params.put("ext05", "");
                    submitLive(params);
                } else {
                    loadingDialog.show();
                    params.put("ext05", liveJson.optString("ext05"));
                    submitLive(params);
                }
            } else {
                loadingDialog.show();
                // The original had no cover, so this sends the empty string optString returns for
                // the missing key.
                params.put("ext05", liveJson.optString("ext05"));
                submitLive(params);
            }
        }
    }

    private void submitLive(Map<String, String> params) {
        // appName and streamName from the original record identify which stream the server
        // updates.
        params.put("appName", liveJson.optString("appName"));
        params.put("streamName", liveJson.optString("streamName"));
        BusinessLogic.updateLiveStream(params, new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((JSONObject) response);
            }

            @Override
            public void onFail(int errCode, String errInfo) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errInfo) ? "修改线上会议直播失败" : errInfo);
            }

            private void handleResponse(JSONObject rtnJsonObj) {
                loadingDialog.dismiss();
                CommonUtils.hideKeyboard(titleEdit);
                // A null success reply counts as failure; the activity stays open for a retry.
                if (rtnJsonObj == null) {
                    ToastUtils.showBottom(mActivity, "修改线上会议直播失败");// 服务器返回数据为空
                    return;
                }
                finishWithResult(rtnJsonObj);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only asks when hasUnsavedChanges finds a difference. Confirm runs saveLive, which may
        // stop at validation and leave the activity open. Cancel closes every dialog and finishes
        // without saving.
        if (hasUnsavedChanges()) {
            CustomAlertDialog.showStringConfirmDialog(mActivity, "提示", "会议直播信息已变更，是否保存?",
                    "确认保存", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveLive();
                        }
                    }, "取消保存", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomAlertDialog.dismissAll();
                            finish();
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true at the first difference it finds between the form and the original record,
     * checking time, cover, title, notice, region code and visible range in that order.
     */
    private boolean hasUnsavedChanges() {
        if (!TextUtils.equals(timeText.getText().toString() + ":00", liveJson.optString("appointmentTime"))) {
            return true;
        }
        // A cover counts as changed when a new local file exists, or when the original had a cover
        // and the selector's URL is now empty.
        if (!TextUtils.isEmpty(coverUploader.getCoverPath())
                || (!TextUtils.isEmpty(liveJson.optString("ext05")) && TextUtils.isEmpty(coverUploader.getCoverUrl()))) {
            return true;
        }
        if (!TextUtils.equals(titleEdit.getText().toString(), liveJson.optString("title"))) {
            return true;
        }
        if (!TextUtils.equals(noticeEdit.getText().toString(), liveJson.optString("notice"))) {
            return true;
        }
        if (!TextUtils.equals(scopeSelector.getSelectedRegionCode(), liveJson.optString("scopeId"))
                || !TextUtils.equals(scopeSelector.getVisibleRange(), liveJson.optString("scopeType"))) {
            return true;
        }
        return false;
    }

    /**
     * Adds data the update reply needs on the caller's side, then returns it in the launching
     * intent with RESULT_OK.
     */
    private void finishWithResult(JSONObject rtnJsonObj) {
        try {
            rtnJsonObj.put("sessionId", liveJson.optString("sessionId"));// 旧数据的sessionId放入新的数据中
            rtnJsonObj.put("scopeHospitalName", scopeSelector.getSearchKeyword());// 添加医院/科室名称
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        intent.putExtra("live_json", rtnJsonObj.toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
