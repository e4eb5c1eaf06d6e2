/*
 * Lets the doctor view and change a consultation charge. onCreate loads the current value through
 * BusinessLogic.fetchCostAmount, shows it in the field and records it in loadedValue. Leaving the
 * screen compares the field with loadedValue, and an edited value prompts whether to save. Saving
 * sends the field text through BusinessLogic.saveCostAmount, and the screen closes whether the
 * save succeeds or fails.
 */
package com.oblerio.yixin.clinic.onlineclinic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;

import org.json.JSONObject;

/**
 * 接诊设置
 */
public class OnlineClinicSettingActivity extends SlideAnimActivity {
	/** 费用的et */
	private EditText etValue;
	/** 保存的btn */
	private TextView btnSave;

	/**
	 * Last value received from the server, compared with the field on back press; it stays "0"
	 * until a load succeeds, so a field showing "0" counts as unchanged.
	 */
	private String loadedValue = "0";

	/**
	 * The save listener is attached before loadSetting starts, so the button works even while the
	 * load is still pending or after it fails.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_clinic_setting);

		initTitleBar();

		etValue = (EditText) findViewById(R.id.online_clinic_setting_value_et);
		btnSave = (TextView) findViewById(R.id.online_clinic_setting_btn);

		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveSetting();
			}
		});

		loadSetting();
	}

	/**
	 * The title bar's back button routes through onBackPressed, so it gets the same unsaved-change
	 * prompt as the hardware back key.
	 */
	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitle("接诊设置");
		titleBar.alignTitleLeft();
		titleBar.setBackButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * An empty field exits without asking. A value that differs from loadedValue asks whether to save.
	 * An unchanged value exits directly.
	 */
	@Override
	public void onBackPressed() {
		if (TextUtils.isEmpty(etValue.getText().toString())) {
			mActivity.finish();
		} else if (!TextUtils.equals(loadedValue, etValue.getText().toString())) {
			CustomAlertDialog.showConfirmDialog(mActivity, "提示", "收费设置已经更改，是否保存？",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The keyboard is hidden while etValue is still on screen, before the
							// dialog is dismissed and the save or finish runs.
							CommonUtils.hideKeyboard(etValue);
							CustomAlertDialog.dismissAll();
							saveSetting();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							CommonUtils.hideKeyboard(etValue);
							CustomAlertDialog.dismissAll();
							mActivity.finish();
						}
					});
		} else {
			mActivity.finish();
		}
	}

	/**
	 * Sends the raw field text as typed, without trimming or a range check; success and failure
	 * both end by finishing the activity.
	 */
	private void saveSetting() {
		BusinessLogic.saveCostAmount(etValue.getText().toString(),
				new ResultCallback() {
					@Override
					public void onSuccess(Object result) {
						onSaveSuccess((JSONObject) result);
					}

					public void onSaveSuccess(JSONObject response) {
						ToastUtils.showBottom(mActivity, "设置成功");
						mActivity.finish();
					}

					@Override
					public void onFail(int statusCode, String msg) {
						// An empty server message is replaced with a generic failure text, so the
						// toast is never blank.
						if (TextUtils.isEmpty(msg)) {
							msg = "设置失败，请稍后再试";
						}

						ToastUtils.showBottom(mActivity, msg);
						mActivity.finish();
					}
				});
	}

	private void loadSetting() {
		BusinessLogic.fetchCostAmount(new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				onLoadSuccess((String) result);
			}

			// Updates loadedValue and the field together so that a freshly loaded value never
			// counts as an edit; e.g. "15" puts the cursor at index 2, after the last digit.
			public void onLoadSuccess(String response) {
				loadedValue = response;
				etValue.setText(loadedValue);
				etValue.setSelection(loadedValue.length());
			}

			// A failed load leaves the field unchanged and loadedValue at "0".
			@Override
			public void onFail(int statusCode, String msg) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
