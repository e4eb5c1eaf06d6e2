/*
 * Shows a password prompt for one conference id. On confirm it calls
 * BusinessLogic.joinVideoMeeting behind a loading dialog. A successful token goes through
 * onTokenLoaded into enterConference, which opens the conference screen unless
 * CommonUtils.isFirstLaunch is true. A failure closes the dialog and toasts the server message or
 * a default text.
 */
package com.oblerio.yixin.videoconference;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;

/**
 * <p>Title: JoinConferenceDialog</p>
 * <p>Description: 加入会议</p>
 */

public class JoinConferenceDialog extends Dialog {

    private Activity activity;
    private LoadingDialog helper;

    private int conferenceId; // 会议ID
    private EditText passwordEdit;
    private TextView cancelButton;
    private TextView confirmButton;


    public JoinConferenceDialog(Context context, int conferenceId) {
        super(context, R.style.CustomDialog);
        // The cast throws ClassCastException unless the dialog is built with an Activity context.
        this.activity = (Activity) context;
        this.conferenceId = conferenceId;
        this.helper = LoadingDialog.create(context);
        // Back press and outside taps do not close it, so it ends only through cancel, a failed
        // join or a successful launch.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_join_video_conference_pwd_dialog);

        // bind views
        bindViews();
    }

    // 绑定View
    private void bindViews() {

        this.passwordEdit = (EditText) findViewById(R.id.et_conference_pwd);
        this.cancelButton = (TextView) findViewById(R.id.id_alert_dialog_negative_btn);
        this.confirmButton = (TextView) findViewById(R.id.id_alert_dialog_positive_btn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(v);
                JoinConferenceDialog.this.dismiss();
            }
        });


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a zero-length entry is rejected; whitespace passes through unchanged as the
                // password.
                if ( TextUtils.isEmpty(passwordEdit.getText().toString()) ) {
                    ToastUtils.showBottom(activity,"");
                    return;
                }
                // hide keyboard
                CommonUtils.hideKeyboard(v);
                joinConference(String.valueOf(conferenceId), passwordEdit.getText().toString());
            }
        });
    }

    // 加入会议
    private void joinConference(String conferenceId, final String password) {
        helper.show();
        // The id went in through String.valueOf, so the parseInt in onTokenLoaded gets a valid
        // number back.
        BusinessLogic.joinVideoMeeting(conferenceId, "", password, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // The reply is cast to String, so the callback must deliver the token as a String.
                onTokenLoaded((String)data);
            }
            public void onTokenLoaded(String token){
                helper.dismiss();
                enterConference(Integer.parseInt(conferenceId), token, password);
            }
            @Override
            public void onFail(int errorCode, String errorMessage) {
                helper.dismiss();
                dismiss();
                ToastUtils.showBottom(getContext(), TextUtils.isEmpty(errorMessage) ? "加入会议失败" : errorMessage);
            }
        });
    }

    /**
     * The token arrives as sessionId; when the check below blocks entry, it returns before
     * dismiss, so this dialog stays open after the loading dialog has closed.
     */
    private void enterConference(int conferenceId, final String sessionId, final String password) {

        // 正在进行音视频会话时不能加入会议
        if ( CommonUtils.isFirstLaunch(activity)){
            ToastUtils.showBottom(activity,"正在进行音视频会话，不能加入会议");
            return;
        }

        ActivityUtils.startVideoConferenceActivity(
                getContext(), conferenceId, sessionId, null, password);
        dismiss();
    }

}
