/*
 * Collects a meeting name and optional password, asks the server to create the meeting, then opens
 * a classroom for the returned room number through the shared video conference manager. Confirm
 * runs submitCreate, whose success callback calls startConference. The listener hears the outcome
 * of that classroom step and not of the server request. The dialog never dismisses itself after
 * confirm, so the caller must dismiss it from the listener, as VideoConferenceMainActivity does in
 * both callbacks.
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

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.VideoMeeting;
import com.oblerio.yixin.videoconference.core.VideoConferenceManager;

/**
 * 创建会议
 */
public class CreateVideoConferenceDialog extends Dialog {

    /**
     * Set once by the constructor and may be null; each call to it below is guarded.
     */
    CreateDialogListener listener;
    private Activity activity;
    private EditText nameEdit;
    private EditText passwordEdit;
    private TextView cancelButton;
    private TextView confirmButton;
    private LoadingDialog loadingManager;

    public interface CreateDialogListener {
        void onSuccess();

        void onError();
    }

    public CreateVideoConferenceDialog(Context context, CreateDialogListener listen) {
        super(context, R.style.CustomDialog);
        // The context must be an Activity or this cast throws; the activity is kept for the
        // failure toast.
        activity = (Activity) context;
        loadingManager = LoadingDialog.create(context);
        // Not cancelable, so the back key does not close it; only the cancel button or the owner's
        // listener does.
        setCancelable(false);
        listener = listen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_create_video_conference_dialog);
        initViews();
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.et_conference_name);
        // Uses characters 2 to 9 of the string from DateUtils.getToday with each hyphen changed to
        // a slash, so that string must be at least 10 characters long or substring throws.
        String hint = "示例视频会议" + DateUtils.getToday().substring(2, 10).replace("-", "/");
        nameEdit.setHint(hint);
        passwordEdit = (EditText) findViewById(R.id.et_conference_password);

        cancelButton = (TextView) findViewById(R.id.id_alert_dialog_negative_btn);
        confirmButton = (TextView) findViewById(R.id.id_alert_dialog_positive_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyboard(view);
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyboard(view);

                submitCreate();

            }
        });
    }

    private void submitCreate() {
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            // An empty name field falls back to the generated hint, so a meeting always gets a
            // name.
            name = nameEdit.getHint().toString();
        }
        // The password is sent as typed, so an empty field sends an empty string.
        BusinessLogic.createVideoMeeting(name, "zh",
                passwordEdit.getText().toString(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        VideoMeeting meeting = (VideoMeeting) object;

                        handleCreated(meeting);
                    }

                    public void handleCreated(VideoMeeting meeting) {
                        // The server's room number must parse as an int, or Integer.parseInt
                        // throws before the classroom is created.
                        String roomNumber = meeting.getRoomNum();
                        // 开启会议
                        startConference(Integer.parseInt(roomNumber));
                    }

                    @Override
                    public void onFail(int code, String msg) {
                    }
                });
    }

    private void startConference(final int roomNum) {
        BaseVideoConferenceActivity.getVideoConferenceManager().createClassroom(roomNum, 1, new VideoConferenceManager.ClassroomOperationCallback() {
            @Override
            public void onSuccess(Object data) {
                if (listener != null) {
                    listener.onSuccess();
                }
                Logger.logDebug("CreateVideoConferenceDialog", "创建会议 成功, 房间号：" + roomNum);
            }

            // Any error code other than the two listed reports onError to the listener and shows
            // errMsg, or "创建会议失败 err:" plus the code when errMsg is empty.
            @Override
            public void onError(String module, int errCode, String errMsg) {
                // 错误码10021和10025按创建成功处理
                if (errCode == 10021 || errCode == 10025) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    if (listener != null) {
                        listener.onError();
                    }
                    if (TextUtils.isEmpty(errMsg)) {
                        errMsg = "创建会议失败 err:" + errCode;
                    }
                    ToastUtils.showBottom(activity, errMsg);
                }
            }
        });
    }

}
