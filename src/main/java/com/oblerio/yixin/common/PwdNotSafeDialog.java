package com.oblerio.yixin.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.R;

/**
 * 密码不安全弹窗
 * 
 */
public class PwdNotSafeDialog extends Dialog {
	
	private Button changePwdButton;
	private TextView cancelButton;
	private ImageView closeButton;
	private android.view.View.OnClickListener changeListener;
	private android.view.View.OnClickListener cancelListener;

	public PwdNotSafeDialog(Context context, android.view.View.OnClickListener changeListener, android.view.View.OnClickListener cancelListener) {
		super(context, R.style.CustomDialog);
		this.changeListener = changeListener;
		this.cancelListener = cancelListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_pwd_not_safe_alter_dialog);

		bindViews();
		setCancelable(false);
	}

	private void bindViews() {
		changePwdButton = (Button) findViewById(R.id.view_pwd_not_safe_alter_change_pwd_btn);
		cancelButton = (TextView) findViewById(R.id.view_pwd_not_safe_alter_cancel_btn);
		changePwdButton.setOnClickListener(changeListener);
		cancelButton.setOnClickListener(cancelListener);
		
		closeButton=(ImageView)findViewById(R.id.view_pwd_not_safe_alter_close_dialog);
		closeButton.setOnClickListener(cancelListener);

	}
}
