/*
 * Confirms that a contract request was sent to a patient and offers a jump to the doctor's
 * sent-applications screen. The patient name comes from the starting intent, and the doctor name
 * comes from locally stored details for the session account. Pressing the link opens
 * ContractApplySendedByDocTabActivity and closes this page. Whenever the page is destroyed, it
 * sends the helper's finish broadcast.
 */
package com.oblerio.yixin.clinic.patients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.FinishActivityHelper;
import com.oblerio.yixin.core.BusinessLogic;

/**
 * 新增签约患者结果页面
 */
public class AddContractedPatientResultActivity extends SlideAnimActivity {
	/** top的医生姓名 */
	private TextView docNameText;
	/** 显示患者信息 */
	private TextView patientInfoText;
	private TextView confirmingText;
	/** 跳转到申请界面的按钮 */
	private TextView gotoApplyText;

	private String patientName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contract_patient_result);
		setupTitleBar();

		if (getIntent() != null) {
			patientName = getIntent().getStringExtra("patientName");
		}

		confirmingText = (TextView) findViewById(R.id.tv_patient_confirming);
		patientInfoText = (TextView) findViewById(R.id.tv_patient_info_has_sended_to_phone);
		docNameText = (TextView) findViewById(R.id.tv_top_doc_name_info);
		gotoApplyText = (TextView) findViewById(R.id.tv_goto_contract_apply);

		// Reads the doctor's details from local storage by the session account id, with no network
		// call, and uses only the name.
		String docName = BusinessLogic.getDocDetailInfoFromLocal(SessionStore
				.getAccountId(mActivity)).getName();
		docNameText.setText("尊敬的" + docName + "医生");

		patientInfoText.setText(patientName + "签约患者的申请已发送到患者账号");

		gotoApplyText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The next screen is started before finish, so closing this page does not cancel
				// the navigation.
				gotoContractApply();
				finish();
			}
		});
	}

	private void setupTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitle("添加签约患者");
		titleBar.alignTitleLeft();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sent on every destroy, whether the page closes by back press or after the link, so
		// receivers of the finish broadcast react in both cases.
		FinishActivityHelper.sendFinishBroadcast(mActivity);
	}

	private void gotoContractApply() {
		Intent intent = new Intent();
		intent.setClass(mActivity, ContractApplySendedByDocTabActivity.class);
		startActivity(intent);
	}

}
