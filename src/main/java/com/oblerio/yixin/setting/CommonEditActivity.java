/*
 * A generic single-value editor that is started for a result. The caller passes a request code and
 * optional starting text in the extras extra_requestcode and extra_data. setupInputField uses the
 * request code to choose which of two edit boxes to show, the title, and either a hint or the
 * prefilled text with the cursor at its end. Commit reads whichever box is visible and returns its
 * text in extra_data with RESULT_OK, or shows a toast if it is empty. initTitleBar must run before
 * setupInputField, because the switch writes to titleBar.
 */
package com.oblerio.yixin.setting;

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

public class CommonEditActivity extends ActivityBase {
	private TitleBar titleBar;
	private EditText smallEdit;
	private EditText largeEdit;
	private TextView commitButton;
	/**
	 * Read from extra_requestcode; it is -1 when the extra is missing, and -1 matches no case in
	 * setupInputField.
	 */
	private int requestCode; //请求码
	private String initialData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doc_resume_edit);
		initTitleBar();
		initViews();
		setupInputField();
	}

	private void initViews() {
		requestCode = getIntent().getIntExtra("extra_requestcode", -1);
		initialData = getIntent().getStringExtra("extra_data");

		smallEdit = ((EditText) findViewById(R.id.et_small));
		largeEdit = ((EditText) findViewById(R.id.et_large));

		commitButton = (TextView) findViewById(R.id.tv_commit);
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The small box is checked first. If neither box is visible, data stays null,
				// TextUtils.isEmpty treats null as empty, and the toast shows instead of a result.
				String data = null;
				if (smallEdit.getVisibility() == View.VISIBLE) {
					data = smallEdit.getText().toString();
				} else if (largeEdit.getVisibility() == View.VISIBLE) {
					data = largeEdit.getText().toString();
				}
				if (TextUtils.isEmpty(data)) {
					ToastUtils.showBottomResource(mActivity, R.string.tips_input_not_empty);
				} else {
					Intent resultIntent = new Intent();
					resultIntent.putExtra("extra_data", data);
					// The key extra_data is used both for the incoming starting text and for the
					// returned value.
					setResult(RESULT_OK, resultIntent);
					finish();
				}
			}
		});

	}

	/**
	 * 设置输入框类型
	 */
	private void setupInputField() {
		// 设置标题，输入框数量，内容
		switch (requestCode) {
		// Codes 100, 929 and 928 use the small box; 102 and 103 use the large box. Each case sets
		// its own title and hint.
		case 100: { // professional 专业
			smallEdit.setVisibility(View.VISIBLE);
			titleBar.setTitle("专业");
			titleBar.alignTitleLeft();
			if (TextUtils.isEmpty(initialData)) {
				smallEdit.setHint("专业");
			} else {
				smallEdit.setText(initialData);
				// The cursor goes after the prefilled text; for example, starting text "abc" gives
				// selection index 3.
				smallEdit.setSelection(initialData.length());
			}
			break;
		}
		case 102: { // Operational expereice 执业经历
			largeEdit.setVisibility(View.VISIBLE);
			titleBar.setTitle("执业经历");
			titleBar.alignTitleLeft();
			if (TextUtils.isEmpty(initialData)) {
				largeEdit.setHint("执业经历");
			} else {
				largeEdit.setText(initialData);
				largeEdit.setSelection(initialData.length());
			}
			break;
		}
		case 103: { // prizes experience 获奖经历
			largeEdit.setVisibility(View.VISIBLE);
			titleBar.setTitle("获奖经历");
			titleBar.alignTitleLeft();
			if (TextUtils.isEmpty(initialData)) {
				largeEdit.setHint("获奖经历");
			} else {
				largeEdit.setText(initialData);
				largeEdit.setSelection(initialData.length());
			}
			break;
		}
		case 929: { // doctor name 姓名
			smallEdit.setVisibility(View.VISIBLE);
			titleBar.setTitle("姓名");
			titleBar.alignTitleLeft();
			if (TextUtils.isEmpty(initialData)) {
				smallEdit.setHint("姓名");
			} else {
				smallEdit.setText(initialData);
				smallEdit.setSelection(initialData.length());
			}
			break;
		}
		case 928: { // doctor id card 身份证号
			smallEdit.setVisibility(View.VISIBLE);
			titleBar.setTitle("身份证号");
			titleBar.alignTitleLeft();
			if (TextUtils.isEmpty(initialData)) {
				smallEdit.setHint("身份证号");
			} else {
				smallEdit.setText(initialData);
				smallEdit.setSelection(initialData.length());
			}
			break;
		}
		// Any other code sets no title, hint or text and makes neither box visible.
		default:
			break;
		}

	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		titleBar = new TitleBar(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActionArrived(int resultCode, String actionName) {
		super.onActionArrived(resultCode, actionName);
	}

}
