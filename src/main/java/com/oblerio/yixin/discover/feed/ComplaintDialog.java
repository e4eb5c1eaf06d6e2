/*
 * Shows a cancellable complaint dialog with a reason text field and two buttons. The caller's
 * listener is attached to the positive button, the negative button only dismisses, and
 * getReasonText reads the typed reason back.
 */
package com.oblerio.yixin.discover.feed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.R;

public class ComplaintDialog extends Dialog {

    private View.OnClickListener listener;

    private EditText content;

    private TextView positive;

    private TextView negative;

    public ComplaintDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_complaint_dialog);
        initViews();
        setCancelable(true);
    }

    private void initViews() {
        content = findViewById(R.id.view_complaint_reason);
        negative = findViewById(R.id.id_alert_dialog_negative_btn);
        positive = findViewById(R.id.id_alert_dialog_positive_btn);
        // The positive button neither dismisses the dialog nor reads the text itself; both are
        // left to the listener passed to the constructor.
        positive.setOnClickListener(listener);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Only valid after onCreate has run, since content stays null until initViews binds it.
     */
    public String getReasonText() {
        return content.getText().toString();
    }

}
