/*
 * Dialog that shows a service package's title and scrollable description with one OK button. The
 * constructor only stores the texts and the listener. onCreate, which runs when the dialog is
 * first shown, inflates the layout and applies them, so values must be passed in before showing.
 */
package com.oblerio.yixin.clinic.patients;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.R;

public class ServicePkgContentDialog extends Dialog {

    private View.OnClickListener okListener;

    private TextView okButton;

    private TextView titleText;

    private TextView contentText;

    private String title;
    private String content;


    public ServicePkgContentDialog(Context context, String title, String content,
                                   View.OnClickListener okListener) {
        super(context, R.style.CustomDialog);
        this.okListener = okListener;
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_sign_service_pkg_content_dialog);
        bindViews();
        setCancelable(true);
    }

    private void bindViews() {

        okButton = (TextView) findViewById(R.id.view_sign_service_pkg_content_dialog_ok_btn);

        titleText = (TextView) findViewById(R.id.view_sign_service_pkg_content_dialog_title);

        contentText = (TextView) findViewById(R.id.view_sign_service_pkg_content_dialog_content);

        // Lets a description longer than the TextView scroll inside it instead of being cut off.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());

        // The OK listener is attached as given and the dialog does not dismiss itself, so the
        // listener must do it, as the one in ServicePkgSelector does.
        okButton.setOnClickListener(okListener);

        titleText.setText(title);

        contentText.setText(content);

    }

}
