/*
 * Collects a scheduled online-conference live's start time, title, notice, cover image, visible
 * scope and force-remind flag, and submits them to create the live. The time picker writes
 * timeText, and validateInput, hasUnsavedContent and submitLive all read the start time back from
 * that text. submitLive builds a string map of request fields. When a cover path exists it uploads
 * the cover first and adds the returned URL before calling createLive; otherwise it calls
 * createLive directly. A successful create opens ConferenceLiveWaitingActivity with the server
 * response and closes this page, while a back press asks for confirmation whenever any field has
 * content.
 */
package com.oblerio.yixin.live;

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

import org.json.JSONObject;

/**
 * 创建线上会议直播 页面
 */
public class CreateConferenceLiveActivity extends SlideAnimActivity {
    private EditText titleEdit;//直播标题
    private EditText noticeEdit;//公告信息
    /**
     * Supplies the scope type, the search keyword sent as scopeHospitalName, and the selected
     * region code sent as scopeId; an empty region code blocks submission.
     */
    private HospitalRegionSelector scopeSelector;//可见范围
    /**
     * Owns cover selection; its getCoverPath decides whether submitLive uploads a cover first, and
     * it receives this activity's results through onActivityResult.
     */
    private LiveCoverSelector coverPicker;
    /**
     * Shown for both the upload and the create request and dismissed in each of their result
     * callbacks; it is cancelable, so the user can close it while a request is still running.
     */
    private LoadingDialog loadingDialog;

    /**
     * Holds the chosen start time as date text, a space and time text; its content is the only
     * source for the appointmentTime field.
     */
    private TextView timeText;
    private View liveTimeLayout;
    private View saveView;

    /**
     * Sent as ext01: "1" when checked, "0" otherwise.
     */
    private CheckBox forceRemindBox;//是否强制提醒

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_conference_live);

        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("创建新的线上会议直播");
        titleBar.alignTitleLeft();
        titleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);

        liveTimeLayout = findViewById(R.id.ll_select_create_time);//时间面板
        timeText = findViewById(R.id.tv_selected_time);//展示时间文本

        coverPicker = new LiveCoverSelector(mActivity,LiveType.CONFERENCE_LIVE);

        titleEdit = findViewById(R.id.et_live_title);//标题
        noticeEdit = findViewById(R.id.et_live_room_notice);//公告
        scopeSelector = new HospitalRegionSelector(mActivity,null,null,null);
        forceRemindBox = findViewById(R.id.check_box_create_conference_force_remind);
        saveView = findViewById(R.id.tv_save_live);

        liveTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLive();
            }
        });
    }

    /**
     * Only onConfirm writes the chosen value; the change callback does nothing. The text
     * written here is later sent, with ":00" added, as appointmentTime, so what is shown is
     * exactly what is submitted.
     */
    private void showTimePicker() {
        DateTimeSelectDialog dialog = new DateTimeSelectDialog(this, new DateTimeSelectDialog.DateTimeSelectListener() {
            @Override
            public void onDateTimeChanged(DateTimeSelectDialog dialog, String text, String timeText) {

            }

            @Override
            public void onConfirm(String text, String timeText) {
                //直播时间
                CreateConferenceLiveActivity.this.timeText.setText(text + " " + timeText);
                // Switching to the normal text color marks the time as chosen on screen, but the
                // checks elsewhere compare the text, not the color.
                CreateConferenceLiveActivity.this.timeText.setTextColor(getResources().getColor(R.color.common_black));
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 检查开播时间、直播标题和可见范围
     */
    private boolean validateInput() {
        // A time counts as missing when the text is empty or still equals the prompt 选择开播时间, so
        // only a value written by onConfirm passes.
        if(TextUtils.isEmpty(timeText.getText().toString()) || TextUtils.equals("选择开播时间",timeText.getText().toString())){
            ToastUtils.showBottom(mActivity, "请选择开播时间");
            return false;
        }
        String title = titleEdit.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showBottom(mActivity, "请输入线上会议直播标题");
            return false;
        }
        // An empty scope type fails validation without showing a toast, unlike the other checks
        // here.
        String range = scopeSelector.getVisibleRange();
        if (TextUtils.isEmpty(range)) {
            return false;
        }
        String selectedRegionCode = scopeSelector.getSelectedRegionCode();
        if (TextUtils.isEmpty(selectedRegionCode)) {
            ToastUtils.showBottom(mActivity, "请选择可见范围");
            return false;
        }
        return true;
    }

    /**
     * 检查内容是否已更改
     */
    private boolean hasUnsavedContent() {
        // Any single non-empty field is enough to report unsaved content, and the checks return at
        // the first hit; the time text counts only when it differs from the prompt.
        if(!TextUtils.equals("选择开播时间",timeText.getText().toString()) && !TextUtils.isEmpty(timeText.getText().toString())){
            return true;
        }
        if (!TextUtils.isEmpty(titleEdit.getText().toString())) {
            return true;
        }
        if (!TextUtils.isEmpty(noticeEdit.getText().toString())) {
            return true;
        }
        if (!TextUtils.isEmpty(coverPicker.getCoverPath())) {
            return true;
        }
        String selectedRegionCode = scopeSelector.getSelectedRegionCode();
        if (!TextUtils.isEmpty(selectedRegionCode)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super so the cover picker can process any results addressed to it; this
        // activity does not inspect them itself.
        coverPicker.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // With no content, the default back handling closes the page at once; otherwise the
        // dialog's confirm button closes all custom dialogs and finishes, and its cancel button
        // leaves the page open.
        boolean hasUnsaved = hasUnsavedContent();
        if (hasUnsaved) {
            CustomAlertDialog.showConfirmDialog(mActivity, "提示", "是否退出创建会议直播？",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomAlertDialog.dismissAll();
                            mActivity.finish();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //取消退出
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 提交数据 创建直播
     */
    private void submitLive(){
        // Nothing is sent when validation fails; each failing check except the scope-type check
        // has already shown its own toast.
        if (!validateInput()) {
            return;
        }
        // Final so the upload callback can add ext05 to this same map. appointmentTime is the
        // shown time text plus ":00", so a time text ending in 14:30 is sent ending in 14:30:00.
        final Map<String, String> params = new HashMap<>();
        params.put("title",titleEdit.getText().toString());
        // The notice field is left out when empty; ext05 is added only with a cover, and every
        // other field is always present.
        if (!TextUtils.isEmpty(noticeEdit.getText().toString())) {
            params.put("notice",noticeEdit.getText().toString());
        }
        //开播时间
        params.put("appointmentTime",timeText.getText().toString() + ":00");
        //线上会议直播
        params.put("liveType", "2");
        //可见范围类型
        params.put("scopeType",scopeSelector.getVisibleRange());
        //可见范围数据
        params.put("scopeHospitalName", scopeSelector.getSearchKeyword());
        params.put("scopeId", scopeSelector.getSelectedRegionCode());
        params.put("ext01", forceRemindBox.isChecked() ? "1" : "0");

        String cover = coverPicker.getCoverPath();
        // The message is set once here and stays shown through both the upload and the create
        // steps.
        loadingDialog.setMessage("正在创建线上会议直播...");
        if (!TextUtils.isEmpty(cover)) {
            loadingDialog.show();
            // With a cover, the path is first passed to BusinessLogic.uploadAuthorizedFile. The first
            // entry of the returned urlList goes into ext05, and createLive runs only after that.
            // Without a cover, createLive runs at once.
            BusinessLogic.uploadAuthorizedFile(cover, new ResponseCallback() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        // urlList arrives as a string holding a JSON array and is parsed with
                        // fastjson; only its first element is used, and a missing or empty list
                        // takes the same failure path as a null response.
                        JSONArray urlArray = JSON.parseArray(response.optString("urlList"));
                        if(urlArray != null && !urlArray.isEmpty()) {
                            String cover = (String)urlArray.get(0);
                            params.put("ext05", cover);

                            // The dialog stays open here; createLive's callbacks dismiss it once
                            // the create request finishes.
                            createLive(params);
                            return;
                        }
                    }
                    loadingDialog.dismiss();
                    ToastUtils.showBottom(mActivity,  "上传封面图失败，请取消重试");
                }

                @Override
                public void onError(int errorCode, String message) {
                    // The dialog is closed and a toast is shown; createLive is not called.
                    loadingDialog.dismiss();
                    ToastUtils.showBottom(mActivity,  "上传封面图失败，请取消重试");
                }
            });
        } else {
            loadingDialog.show();

            createLive(params);
        }
    }
    /**
     * 创建直播
     */
    private void createLive(Map<String, String> params) {
        BusinessLogic.createLiveStream(params, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // The cast requires createLiveStream to deliver a JSONObject (or null) as its
                // success data.
                handleCreateResult((JSONObject) data);
            }

            public void handleCreateResult(JSONObject response) {
                // The dialog and keyboard are closed before branching, so both the null-response
                // path and the success path close them.
                loadingDialog.dismiss();
                CommonUtils.hideKeyboard(titleEdit);
                if (response == null) {
                    ToastUtils.showBottom(mActivity, "创建线上会议直播失败");
                    return;
                }
                if (getIntent() != null) {
                    // The launching intent is reused and retargeted, so any extras it already
                    // carried reach ConferenceLiveWaitingActivity along with live_json, the
                    // response as a JSON string.
                    Intent toIntent = getIntent();
                    toIntent.setClass(mActivity, ConferenceLiveWaitingActivity.class);
                    toIntent.putExtra("live_json", response.toString());
                    startActivity(toIntent);
                    // Finishing removes the filled-in form from the back stack, so going back from
                    // the waiting page does not return here.
                    finish();
                }
            }

            @Override
            public void onFail(int code, String errString) {
                loadingDialog.dismiss();
                // The server's message is preferred; the fixed text is used only when that message
                // is empty.
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errString) ? "创建线上会议直播失败" : errString);
            }
        });
    }


}
