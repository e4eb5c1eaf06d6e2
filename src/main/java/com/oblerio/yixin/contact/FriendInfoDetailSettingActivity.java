/*
 * Shows the settings for one friend: a row that opens a QR-code share popup, a complaint row that
 * opens a web view, and a toggle for an authorization setting. onCreate reads the account id,
 * wires the rows and the toggle, and then calls loadAuthorizeState so the toggle starts from the
 * server's flag. Each server call shows the shared loading dialog and dismisses it in both its
 * success and failure callbacks.
 */
package com.oblerio.yixin.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ToggleButton;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.setting.QrCodeSendHelper;

import org.json.JSONObject;

public class FriendInfoDetailSettingActivity extends SlideAnimActivity {
    /**
     * Read from the intent extra "accountId" and left null when the intent lacks it; every click
     * handler and request reads this field when it runs.
     */
    private String accountId;
    private SettingItem recommendItem;
    private SettingItem complaintItem;
    private ToggleButton authorizeToggle;
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friendinfodetail_setting);

        progressDialog = LoadingDialog.create(mActivity);
        // Cancelable, so the user can close the dialog while a request is still pending; that
        // request's callback still dismisses it later.
        progressDialog.setCancelable(true);

        initTitleBar();

        if (getIntent() != null) {
            accountId = getIntent().getStringExtra("accountId");
        }

        recommendItem = (SettingItem) findViewById(R.id.item_recommend_to_friend);
        complaintItem = (SettingItem) findViewById(R.id.item_complaint);
        recommendItem.setLeftText("把Ta推荐给好友");
        recommendItem.setRightArrow(true);
        complaintItem.setLeftText("投诉");
        complaintItem.setRightArrow(true);

        recommendItem.setLayoutOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrCodeSendHelper helper = new QrCodeSendHelper(mActivity, accountId);
                helper.showPopup();
            }
        });
        authorizeToggle = (ToggleButton) findViewById(R.id.toggle_button_health_record_authorize_switch);
        authorizeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton flips its checked state before its click listener runs, so
                // isChecked here is the state the user just chose: checked enables the
                // authorization and unchecked removes it.
                if (authorizeToggle.isChecked()) {
                    enableAuthorize();
                } else {
                    disableAuthorize();
                }
            }
        });

        complaintItem.setLayoutOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startComplaintWebView(mActivity, accountId);
            }
        });

        // Called last because its callback writes to authorizeToggle, which is looked up above.
        loadAuthorizeState();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("资料设置");
        titleBar.alignTitleLeft();
    }

    private void loadAuthorizeState() {
        progressDialog.show();
        // Both the success and failure paths dismiss the dialog shown just above.
        BusinessLogic.getFlagFromAe(accountId, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleAuthorizeState((String) result);
            }

            public void handleAuthorizeState(String flag) {
                progressDialog.dismiss();
                // A null or empty flag leaves the toggle as the layout set it.
                if (TextUtils.isEmpty(flag)) {
                    return;
                }
                // Only the exact string "1" checks the toggle, so "0" or any other non-empty value
                // unchecks it.
                boolean isAuthorized = flag.equals("1");
                authorizeToggle.setChecked(isAuthorized);
            }

            @Override
            public void onFail(int code, String msg) {
                progressDialog.dismiss();
                // Shows the text "网络异常" when the server returns no message.
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(msg) ? "网络异常" : msg);
            }
        });
    }

    private void disableAuthorize() {
        progressDialog.show();
        // On success the toggle is set unchecked to match the removed authorization; the returned
        // JSON is not read.
        BusinessLogic.removeResAuthorization(accountId, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleDisableResult((JSONObject) result);
            }

            public void handleDisableResult(JSONObject jsonObject) {
                progressDialog.dismiss();
                authorizeToggle.setChecked(false);
            }

            @Override
            public void onFail(int code, String msg) {
                progressDialog.dismiss();
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(msg) ? "网络异常" : msg);
            }
        });
    }

    private void enableAuthorize() {
        progressDialog.show();
        // Works like disableAuthorize in reverse: it accepts the authorization for accountId and,
        // on success, sets the toggle checked.
        BusinessLogic.acceptResAuthorizeApply(accountId, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleEnableResult((JSONObject) result);
            }

            public void handleEnableResult(JSONObject jsonObject) {
                progressDialog.dismiss();
                authorizeToggle.setChecked(true);
            }

            @Override
            public void onFail(int code, String msg) {
                progressDialog.dismiss();
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(msg) ? "网络异常" : msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int action, String message) {
        super.onActionArrived(action, message);
    }
}
