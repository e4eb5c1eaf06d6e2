/*
 * Validates a typed meeting number, asks the server whether that meeting needs a password, and
 * then either hands off to a JoinConferenceDialog or joins at once and starts the conference
 * activity. The join button runs the local checks, then checkAndJoin, then joinRoom and
 * enterConference. The recent-number row is filled from a single '&'-separated preference string.
 * Its first three distinct entries are shown, and tapping one copies it into the number field. A
 * room number given to the second constructor prefills the field.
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
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入会议窗口
 */
public class JoinVideoConferenceDialog extends Dialog {

    /**
     * Created by showWaitDialog after this dialog has been dismissed, for meetings the server
     * reports as needing a password.
     */
    JoinConferenceDialog waitDialog;
    private Activity activity;
    private EditText numEdit;
    private TextView cancelButton;
    private TextView joinButton;
    private LoadingDialog loadingManager;
    private View historyContainer;
    private TextView historyText1;
    private TextView historyText2;
    private TextView historyText3;
    /**
     * Null when the one-argument constructor is used, which leaves the number field empty.
     */
    private String roomNum;

    public JoinVideoConferenceDialog(Context context) {
        super(context, R.style.CustomDialog);
        activity = (Activity) context;
        // The context must be an Activity, because it is cast and later used for toasts and for
        // starting the conference activity.
        loadingManager = LoadingDialog.create(activity);
        setCancelable(false);
    }

    public JoinVideoConferenceDialog(Context context, String roomNum) {
        super(context, R.style.CustomDialog);
        activity = (Activity) context;
        loadingManager = LoadingDialog.create(activity);
        setCancelable(false);
        // When roomNum is non-empty, the number field is prefilled with it in initViews.
        this.roomNum = roomNum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_join_video_conference_dialog);
        initViews();
    }

    private void initViews() {
        numEdit = (EditText) findViewById(R.id.et_conference_number);
        cancelButton = (TextView) findViewById(R.id.id_alert_dialog_negative_btn);
        joinButton = (TextView) findViewById(R.id.id_alert_dialog_positive_btn);

        historyContainer = findViewById(R.id.ll_history_container);
        historyText1 = (TextView) findViewById(R.id.tv_history_id_1);
        historyText2 = (TextView) findViewById(R.id.tv_history_id_2);
        historyText3 = (TextView) findViewById(R.id.tv_history_id_3);

        if (!TextUtils.isEmpty(roomNum)) {
            numEdit.setText(roomNum);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyboard(view);
                dismiss();
            }
        });
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: empty, then non-numeric, then shorter than six
                // characters. Each shows its own toast, and only input that passes all three hides
                // the keyboard and calls checkAndJoin. For example, "123456" has six characters
                // and passes the length check.
                if (TextUtils.isEmpty(numEdit.getText().toString())) {
                    ToastUtils.showBottom(activity, "请输入会议号");
                } else if (!CommonUtils.isNumericString(numEdit.getText().toString())) {
                    ToastUtils.showBottom(activity, "请输入数字会议号");
                } else if (numEdit.getText().toString().length() < 6) {
                    ToastUtils.showBottom(activity, "会议号不正确，请检查");
                } else {
                    CommonUtils.hideKeyboard(view);
                    checkAndJoin();
                }
            }
        });

        loadHistory();
    }

    private void checkAndJoin() {
        final int roomId;
        try {
            // A numeric string can still be too large for an int. For example, "99999999999"
            // exceeds 2147483647, so parseInt throws and the same "incorrect number" toast is
            // shown.
            roomId = Integer.parseInt(numEdit.getText().toString());
        } catch (NumberFormatException e) {
            ToastUtils.showBottom(activity, "会议号不正确，请检查");
            return;
        }
        // The raw text is sent rather than roomId, so leading zeros reach the server unchanged.
        // For example, "001234" is sent as typed while roomId is 1234.
        BusinessLogic.checkMeetingNeedsPassword(numEdit.getText().toString(), "zh", new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                Boolean exists = (Boolean) object;

                handleCheckResult(exists);
            }

            public void handleCheckResult(Boolean exists) {
                // True closes this dialog before the wait dialog opens. False joins directly with
                // a null password, re-reading the current text of the number field.
                if (exists) {
                    dismiss();
                    showWaitDialog(roomId);
                } else {
                    joinRoom(numEdit.getText().toString(), null);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // A failed check closes the dialog and shows the server message, or a generic join
                // failure when it is empty.
                dismiss();
                if (TextUtils.isEmpty(msg)) {
                    msg = "加入会议失败";
                }
                ToastUtils.showBottom(activity, msg);
            }
        });
    }

    private void showWaitDialog(int roomId) {
        // Does nothing while the activity is finishing, so no dialog window is attached to an
        // activity that is going away.
        if (activity.isFinishing()) {
            return;
        }
        waitDialog = new JoinConferenceDialog(activity, roomId);
        waitDialog.show();
    }

    /**
     * 加入视频会议
     */
    private void joinRoom(final String roomNum, final String pwd) {
        // The loading dialog stays up until one of the two callbacks dismisses it. The roomNum
        // parameter hides the field of the same name.
        loadingManager.show();
        BusinessLogic.joinVideoMeeting(roomNum, "zh", pwd, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                String roomName = (String) object;

                handleJoinResult(roomName);
            }

            public void handleJoinResult(String roomName) {
                loadingManager.dismiss();

                // The number already passed the digit and int-range checks, so it parses here and
                // is passed on with the returned room name and the same password.
                enterConference(Integer.parseInt(roomNum), roomName, pwd);
            }

            @Override
            public void onFail(int code, String msg) {
                loadingManager.dismiss();
                dismiss();
                if (TextUtils.isEmpty(msg)) {
                    msg = "加入会议失败";
                }
                ToastUtils.showBottom(getContext(), msg);
            }
        });
    }

    private void enterConference(int roomId, String roomName, String pwd) {
        // When CommonUtils.isFirstLaunch returns true, the join stops with a toast and this dialog
        // stays open. Otherwise the conference activity starts with a null account id and the
        // dialog closes.
        if (CommonUtils.isFirstLaunch(activity)) {
            ToastUtils.showBottom(activity, "正在进行音视频会话，不能加入会议");
            return;
        }
        ActivityUtils.startVideoConferenceActivity(activity, roomId, roomName, null, pwd);
        dismiss();
    }

    /**
     * Example: stored text "123456&654321&123456" splits into three parts and dedupes to
     * ["123456","654321"]. The first two labels show those numbers and the third is set INVISIBLE,
     * so it keeps its layout space. More than three distinct entries show only the first three,
     * and empty stored text hides the whole row.
     */
    private void loadHistory() {
        String historyText = NoEncryptCorePref.getInstance(activity).getVideoConferenceHistory();
        String[] history;
        if (TextUtils.isEmpty(historyText)) {
            historyContainer.setVisibility(View.GONE);
        } else {
            historyContainer.setVisibility(View.VISIBLE);
            history = historyText.split("&");
            history = removeDuplicates(history);
            if (history.length == 1) {
                historyText1.setVisibility(View.VISIBLE);
                historyText2.setVisibility(View.INVISIBLE);
                historyText3.setVisibility(View.INVISIBLE);

                historyText1.setText(history[0]);
            } else if (history.length == 2) {
                historyText1.setVisibility(View.VISIBLE);
                historyText2.setVisibility(View.VISIBLE);
                historyText3.setVisibility(View.INVISIBLE);

                historyText1.setText(history[0]);
                historyText2.setText(history[1]);
            } else if (history.length >= 3) {
                historyText1.setVisibility(View.VISIBLE);
                historyText2.setVisibility(View.VISIBLE);
                historyText3.setVisibility(View.VISIBLE);

                historyText1.setText(history[0]);
                historyText2.setText(history[1]);
                historyText3.setText(history[2]);
            }
        }

        // Listeners are attached to all three labels whether or not they are visible.
        historyText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fillNumber(historyText1);
            }
        });

        historyText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fillNumber(historyText2);
            }
        });

        historyText3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fillNumber(historyText3);
            }
        });
    }

    private void fillNumber(TextView textView) {
        numEdit.setText(textView.getText().toString());
        // Moves the cursor to the end of the copied number so further typing appends to it.
        numEdit.setSelection(textView.getText().toString().length());
    }

    /**
     * Keeps the first occurrence of each value in its original order, using a linear contains
     * check per element. For example, ["1","2","1"] becomes ["1","2"]. An empty array returns null
     * rather than an empty array.
     */
    public String[] removeDuplicates(String[] list) {
        if (list.length == 0) {
            return null;
        }
        List temp = new ArrayList();
        for (int i = 0; i < list.length; i++) {

            if (!temp.contains(list[i])) {
                temp.add(list[i]);
            }
        }
        return (String[]) temp.toArray(new String[0]);
    }
}
