/*
 * Edits the user's detailed address as free text and returns it to the screen that started this
 * one for a result. An incoming "address" extra pre-fills the field. On commit the text is
 * trimmed; empty input shows a toast and keeps the screen open. Otherwise the text goes back under
 * the same "address" key with RESULT_OK and the screen closes.
 */
package com.oblerio.yixin.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;

public class PerfectUserAddressActivity extends ActivityBase {
	private EditText 		inputField;
	private TextView commitButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_user_address);
		setupTitleBar();
				
		inputField = (EditText)findViewById(R.id.et_address);
		commitButton = (TextView)findViewById(R.id.tv_commit);
		if(getIntent() != null) {
			String address = getIntent().getStringExtra("address");
			if (!TextUtils.isEmpty(address)) {
				inputField.setText(address);
				// Puts the cursor after the pre-filled text, so typing continues the existing
				// address instead of starting at position 0.
				inputField.setSelection(address.length());
			}
		}
        commitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Trimming first means input made only of spaces counts as empty and is rejected,
				// and surrounding spaces never reach the caller.
				String inputText = inputField.getText().toString().trim();
				if (TextUtils.isEmpty(inputText)) {
					ToastUtils.showBottomResource(mActivity, R.string.tips_input_not_empty);
				} else {
					Intent data = new Intent();
					data.putExtra("address", inputText);
					setResult(RESULT_OK, data);
					finish();
				}
			}
        	
        });
	}
	
	private void setupTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitle("详细地址");
		titleBar.alignTitleLeft();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onActionArrived(int action, String bundle) {
		super.onActionArrived(action, bundle);
	}
}
