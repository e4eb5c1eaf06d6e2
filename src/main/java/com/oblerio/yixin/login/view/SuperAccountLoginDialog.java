/*
 * Shows a dialog that collects a free-text reason, with four preset phrase views that append their
 * own text to the input when tapped. The OK button gets the caller's listener as is, and the
 * caller reads the final text through getReason.
 */
package com.oblerio.yixin.login.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.login.R;

public class SuperAccountLoginDialog extends Dialog {

    private EditText reasonInput;
    private TextView okButton, defaultReason1, defaultReason2, defaultReason3, defaultReason4;
    private View.OnClickListener okListener;

    public SuperAccountLoginDialog(Context context, View.OnClickListener okListener) {
        super(context, R.style.CustomDialog);
        this.okListener = okListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, whose findViewById calls need the inflated layout.
        setContentView(R.layout.view_login_with_super_account_dialog);
        initViews();
        setCancelable(true);
    }

    private void initViews() {
        reasonInput = (EditText) findViewById(R.id.view_login_with_super_account_reason);
        okButton = (TextView) findViewById(R.id.view_login_with_super_account_ok_btn);
        // On OK the dialog neither dismisses itself nor validates the reason; both are left to
        // okListener.
        okButton.setOnClickListener(okListener);
        defaultReason1 = (TextView) findViewById(R.id.view_login_with_super_account_default_reason_1);
        defaultReason2 = (TextView) findViewById(R.id.view_login_with_super_account_default_reason_2);
        defaultReason3 = (TextView) findViewById(R.id.view_login_with_super_account_default_reason_3);
        defaultReason4 = (TextView) findViewById(R.id.view_login_with_super_account_default_reason_4);

        // Each preset passes its own TextView, so its label text is appended rather than a fixed
        // string.
        defaultReason1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDefaultReason(defaultReason1);
            }
        });

        defaultReason2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDefaultReason(defaultReason2);
            }
        });

        defaultReason3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDefaultReason(defaultReason3);
            }
        });

        defaultReason4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDefaultReason(defaultReason4);
            }
        });
    }

    private void appendDefaultReason(TextView tv){
        // Appends the preset plus a trailing space. For example, existing text "a" and preset "b"
        // give "ab ", and tapping the same preset twice appends it twice.
        String newReason = reasonInput.getText().toString() + tv.getText().toString() + " ";
        reasonInput.setText(newReason);
        // The cursor moves to the end only while the combined text is at most 100 characters;
        // above that it stays wherever setText left it.
        if(newReason.length() <= 100){
            reasonInput.setSelection(newReason.length());
        }
    }

    public String getReason(){
        return reasonInput.getText().toString();
    }
}
