/*
 * Edits the user's self-introduction and returns it to the screen that started this one for a
 * result. An incoming "introduction" extra, if non-empty, pre-fills the field. The commit button
 * trims the text and refuses empty input with a toast. Otherwise it puts the text back under the
 * same "introduction" key, sets RESULT_OK and finishes.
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

public class PerfectUserIntroductionActivity extends ActivityBase {
	private EditText 		inputField;
	private TextView commitButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_user_introduction);
		setupTitleBar();
				
		inputField = (EditText)findViewById(R.id.et_user_introduction);
		commitButton = (TextView)findViewById(R.id.tv_commit);
		if(getIntent() != null) {
			String introduction = getIntent().getStringExtra("introduction");
			if (!TextUtils.isEmpty(introduction)) {
				inputField.setText(introduction);
				// Places the cursor at the end of the pre-filled text, so editing appends rather
				// than inserting at the start.
				inputField.setSelection(introduction.length());
			}
		}
        commitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Whitespace-only input trims to "" and is treated the same as no input.
				String inputText = inputField.getText().toString().trim();
				if (TextUtils.isEmpty(inputText)) {
					ToastUtils.showBottomResource(mActivity, R.string.tips_input_not_empty);
				} else {
					Intent data = new Intent();
					// The reply uses the same extra key as the request, so a caller can read and
					// write the value with one key.
					data.putExtra("introduction", inputText);
					setResult(RESULT_OK, data);
					finish();
				}
			}
        	
        });
	}
	
	private void setupTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitle("自我介绍");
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
