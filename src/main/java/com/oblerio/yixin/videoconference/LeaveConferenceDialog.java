/*
 * Asks how to leave a conference with three choices: finish and leave run the click listeners
 * handed to the constructor, and cancel just closes the dialog. The dialog does not close itself
 * for finish or leave, so those listeners decide whether to dismiss it. Views are looked up in
 * onCreate, so the listeners take effect only once the dialog is shown.
 */
package com.oblerio.yixin.videoconference;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.R;

/**
 * <p>Title: LeaveConferenceDialog</p>
 * <p>Description: 离开会议弹出对话框</p>
 */

public class LeaveConferenceDialog extends Dialog {

    private TextView finishButton;
    private TextView leaveButton;
    private TextView cancelButton;

    private TextView finishTipsText;
    private TextView leaveTipsText;

    private boolean ended = false;
    private View.OnClickListener finishListener;
    private View.OnClickListener leaveListener;


    public LeaveConferenceDialog(Context context,
                                 View.OnClickListener finishListener,
                                 View.OnClickListener leaveListener) {
        super(context, R.style.CustomDialog);

        this.finishListener = finishListener;
        this.leaveListener = leaveListener;
        // Back press and outside taps close it without calling either listener.
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_leave_video_conference_alter_dialog);

        // bind views
        bindViews();
    }

    // 绑定View
    private void bindViews() {

        this.finishButton = (TextView) findViewById(R.id.tv_finish_video_conference);
        this.leaveButton = (TextView) findViewById(R.id.tv_leave_video_conference);
        this.cancelButton = (TextView) findViewById(R.id.id_alert_dialog_negative_btn);
        this.finishTipsText = (TextView) findViewById(R.id.tv_finish_tips);
        this.leaveTipsText = (TextView) findViewById(R.id.tv_leave_tips);

        if ( ended ) {
            finishTipsText.setText("结束会诊即会诊结束");
            leaveTipsText.setText("离开会诊即离开会诊房间，可以重新进入");

            leaveButton.setText("");
            finishButton.setText("");
        }


        // A null listener is accepted and leaves the button with no action.
        finishButton.setOnClickListener(finishListener);

        leaveButton.setOnClickListener(leaveListener);


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeaveConferenceDialog.this.dismiss();
            }
        });
    }


}
