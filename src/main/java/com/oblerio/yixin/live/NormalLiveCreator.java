/*
 * Creates an ordinary live session from a form holding a title, an optional notice and an optional
 * password. Tapping start validates the form. If LiveCoverSelector holds a cover image, it is
 * uploaded first, and then the creation request is sent. A blocking loading dialog covers the
 * whole chain and is dismissed on every failure and on the final result. On success the form is
 * hidden, the countdown view starts, the server's reply is kept for getLiveInfo, and its session
 * ID is stored as the current chat room.
 */
package com.oblerio.yixin.live;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResponseCallback;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.persistence.CoreDataPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 普通直播
 */
public class NormalLiveCreator implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    private TextView startButton;
    private EditText titleEdit;
    private LiveCountDownView countDownView;
    private LoadingDialog loadingDialog;
    private LiveCountDownView.CountDownListener progressListener;
    /**
     * Created in the constructor before initViews. It supplies the cover path at start and hides
     * the cover after creation succeeds.
     */
    private LiveCoverSelector liveCreateHelper;
    private View editLayout;
    /**
     * Holds the server reply from the last successful creation and stays null until then.
     */
    private JSONObject liveInfo;
    private EditText noticeEdit;
    private CheckBox passwordCheckBox;
    private EditText passwordEdit;

    public NormalLiveCreator(Activity activity, LiveCountDownView.CountDownListener listener) {
        this.activity = activity;
        this.progressListener = listener;
        this.liveCreateHelper = new LiveCoverSelector(this.activity, LiveType.NORMAL_LIVE);

        initViews();
    }

    private View findView(int id) {
        return activity.findViewById(id);
    }

    private void initViews() {
        // The dialog cannot be cancelled, so it stays until one of the callbacks dismisses it.
        loadingDialog = LoadingDialog.create(activity, "正在创建直播...");
        loadingDialog.setCancelable(false);
        rootView = findView(R.id.root_view_create_normal_live);
        startButton = (TextView) findView(R.id.live_push_start_btn);
        titleEdit = (EditText) findView(R.id.live_push_edittext);
        countDownView = (LiveCountDownView) findView(R.id.live_push_count_down_view);
        editLayout = findView(R.id.live_push_edittext_layout);
        editLayout.setVisibility(View.VISIBLE);
        noticeEdit = (EditText) findView(R.id.live_push_room_notice);
        passwordCheckBox = (CheckBox) findView(R.id.live_push_set_password_check_box);
        passwordEdit = (EditText) findView(R.id.live_push_room_password);

        startButton.setOnClickListener(this);
        // The countdown listener is optional and is attached only when one was given.
        if (progressListener != null) {
            countDownView.setProgressListener(progressListener);
        }

        passwordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordEdit.setVisibility(View.VISIBLE);
                } else {
                    // Unchecking clears the password, so hiding the field also drops whatever was
                    // typed.
                    passwordEdit.setText(null);
                    passwordEdit.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.live_push_start_btn) {
            onStartClicked();
        }
    }

    /**
     * 开始直播
     */
    private void onStartClicked() {
        // Only an empty title is rejected; a title made of spaces passes.
        if (TextUtils.isEmpty(titleEdit.getText())) {
            ToastUtils.showBottom(activity, "请输入直播标题");
            return;
        }

        if (passwordCheckBox.isChecked() && TextUtils.isEmpty(passwordEdit.getText().toString())) {
            ToastUtils.showBottom(activity, "请输入直播密码");
            return;
        }

        final Map<String, String> params = new HashMap<>();
        params.put("title", titleEdit.getText().toString());
        if (!TextUtils.isEmpty(noticeEdit.getText().toString())) {
            params.put("notice", noticeEdit.getText().toString());
        }
        // The password is sent only while the box is checked and the field is non-empty.
        if (passwordCheckBox.isChecked() && !TextUtils.isEmpty(passwordEdit.getText().toString())) {
            params.put("password", passwordEdit.getText().toString());
        }

        // With a cover, the ext05 parameter receives the uploaded cover URL before creation;
        // without one, creation starts at once.
        String filePath = getLiveCreateHelper().getCoverPath();
        if (!TextUtils.isEmpty(filePath)) {
            loadingDialog.show();
            //如果有封面图，那么先上传直播封面
            BusinessLogic.uploadAuthorizedFile(filePath, new ResponseCallback() {
                @Override
                public void onResponse(JSONObject resObj) {
                    if (resObj != null) {
                        // urlList arrives as a JSON string inside the reply and is parsed with
                        // fastjson, and only its first URL is used. A reply without URLs ends the
                        // same way as an upload error.
                        JSONArray urlList = JSON.parseArray(resObj.optString("urlList"));
                        if (urlList != null && !urlList.isEmpty()) {
                            String coverUrl = (String) urlList.get(0);
                            params.put("ext05", coverUrl);
                            createLive(params);
                            return;
                        }
                    }
                    loadingDialog.dismiss();
                    ToastUtils.showBottom(activity, "上传封面图失败，请取消重试");
                }

                @Override
                public void onError(int errno, String errMsg) {
                    loadingDialog.dismiss();
                    ToastUtils.showBottom(activity, "上传封面图失败，请取消重试");
                }
            });

        } else {
            //不上传封面，创建直播
            loadingDialog.show();
            createLive(params);
        }
    }

    private void createLive(final Map<String, String> params) {
        BusinessLogic.createLiveStream(params, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleCreateResult((JSONObject) data);
            }

            @Override
            public void onFail(int errorCode, String errorInfo) {
                loadingDialog.dismiss();

                ToastUtils.showBottom(activity, TextUtils.isEmpty(errorInfo) ? "创建直播失败" : errorInfo);
            }

            /**
             * 处理创建直播请求接口
             */
            public void handleCreateResult(JSONObject resObj) {
                // The dialog and keyboard are cleared before the reply is checked, so a null reply
                // still ends the loading state.
                loadingDialog.dismiss();

                CommonUtils.hideKeyboard(titleEdit);
                if (resObj == null) {
                    ToastUtils.showBottom(activity, "创建直播失败");
                } else {
                    editLayout.setVisibility(View.GONE);
                    liveCreateHelper.hideCover();
                    countDownView.startCountDown();
                    liveInfo = resObj;

                    // The session ID is saved as the current chatting room. A reply without
                    // sessionId stores the empty string that optString returns.
                    String liveId = resObj.optString("sessionId");
                    CoreDataPref.getInstance(activity).setCurrentChattingRoom(liveId);
                }
            }
        });
    }

    public JSONObject getLiveInfo() {
        if (liveInfo != null) {
            return liveInfo;
        }
        return null;
    }

    public LiveCoverSelector getLiveCreateHelper() {
        return liveCreateHelper;
    }

    /**
     * True while the countdown view reports that it is showing. This class starts the countdown
     * only after a successful creation.
     */
    public boolean isCountingDown() {
        return countDownView.isShowing();
    }

}
