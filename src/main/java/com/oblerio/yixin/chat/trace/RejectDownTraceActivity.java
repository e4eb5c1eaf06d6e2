/*
 * Lets the user give a reason for rejecting the pending down-trace session named by the intent's
 * "channelId" extra. Submit trims the text and refuses an empty reason with a toast before calling
 * BusinessLogic.rejectPendingSession. On success, AppHelper.decrementPendingDownloads runs and the
 * screen finishes with RESULT_OK, returning the launching intent as the result. On failure the
 * server message is shown and the screen stays open.
 */
package com.oblerio.yixin.chat.trace;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.date.AppHelper;

import org.json.JSONObject;

/**
 * 拒绝下转随访Activity
 */
public class RejectDownTraceActivity extends SlideAnimActivity {

    private EditText reasonInput;
    private TextView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reject_down_trace);
        initContent();
    }

    private void initContent() {
        initTitleBar();
        initSubmit();
    }

    private void initSubmit() {
        reasonInput = (EditText) findViewById(R.id.reject_down_trace_et);
        submitButton = (TextView) findViewById(R.id.tv_commit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a reason made only of spaces is refused as well.
                String reason = reasonInput.getText().toString().trim();
                if (TextUtils.isEmpty(reason)) {
                    ToastUtils.showBottom(mActivity, "请填写拒绝原因");
                    return;
                }
                submitReject(reason);
            }
        });
    }

    private void submitReject(String reason) {
        String roomSessionId = getIntent().getStringExtra("channelId");
        // Without a channel id nothing is sent and no message is shown.
        if (TextUtils.isEmpty(roomSessionId)) {
            return;
        }
        // Created cancelable and dismissed in both callbacks.
        final LoadingDialog loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);
        BusinessLogic.rejectPendingSession(roomSessionId, reason, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onRejectSuccess((JSONObject) result);
            }

            public void onRejectSuccess(JSONObject jsonObject) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, "已成功拒绝该下转随访");
                // Reached only on success, so a failed rejection leaves the pending counter alone.
                AppHelper.decrementPendingDownloads(mActivity);
                finishWithResult();
            }

            @Override
            public void onFail(int errorCode, String message) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, "" + message);
            }
        });
    }

    private void finishWithResult() {
        // The launching intent is returned unchanged, so the caller gets back its own extras,
        // including "channelId".
        setResult(RESULT_OK, getIntent());
        finish();
    }

    private void initTitleBar() {
        TitleBar bar = new TitleBar(this);
        bar.setTitle("添加拒绝原因");
        bar.alignTitleLeft();
    }
}
