/*
 * Dialog offering a signature action and a cancel action, each wired to a listener passed to the
 * constructor. onCreate inflates the layout when the dialog is first shown, and bindViews attaches
 * the listeners. Neither button dismisses the dialog here, so the listeners must do it if needed.
 */
package com.oblerio.yixin.clinic.patients;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblerio.yixin.R;

public class SignatureAlterDialog extends Dialog {

	private View.OnClickListener signatureListener;

	private View.OnClickListener cancelListener;

	private Button signatureButton;

	private TextView cancelButton;

	public SignatureAlterDialog(Context context, View.OnClickListener signatureListener, View.OnClickListener cancelListener) {
		super(context, R.style.CustomDialog);
		this.signatureListener = signatureListener;
		this.cancelListener = cancelListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_patient_signature_alter_dialog);
		bindViews();
        // Cancelable, so the back key closes the dialog without calling either listener.
        setCancelable(true);
	}

	private void bindViews() {
		signatureButton = (Button)findViewById(R.id.view_patient_signature_alter_signature_btn);

		cancelButton = (TextView)findViewById(R.id.view_patient_signature_alter_cancel_btn);

		signatureButton.setOnClickListener(signatureListener);

		cancelButton.setOnClickListener(cancelListener);
	}

}
