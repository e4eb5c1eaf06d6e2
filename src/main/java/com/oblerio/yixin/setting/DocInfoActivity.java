/*
 * Shows the signed-in doctor's profile and lets the skill field be edited. onCreate first fills
 * the views from the locally cached DocDetailInfo, then loadDocInfo fetches fresh details, redraws
 * them on success and toasts the error on failure. Tapping the skill row opens
 * PerfectDocSkillActivity with the current skill text. If that screen returns a non-empty skill
 * with RESULT_OK, onActivityResult displays it and sends it to the server through
 * updateHospitalMember, then toasts success or failure. initViews must run before either
 * showDocInfo call, because showDocInfo writes to the fields that initViews assigns.
 */
package com.oblerio.yixin.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.InfoCommonActivity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.login.PerfectDocSkillActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 医生个人信息界面<BR>
 */
public class DocInfoActivity extends InfoCommonActivity {

	/**
	 * The label above the account name; initViews switches it to the email text when the name is
	 * not a valid phone number.
	 */
	private TextView emailTips = null;
	// 手机号
	private TextView phoneText;
	//真实姓名
	private TextView realNameText;
	//城市
	private TextView cityText;
	//所属医院
	private TextView hospitalText;
	//所属科室
	private TextView departmentText;
	//职称
	private TextView professionalText;
	//技能
	private RelativeLayout skillLayout = null;
	//擅长
	private TextView skillText;
	/**
	 * Links the skill editor launch in onClick to its result in onActivityResult. It is a
	 * constant-initialized final, which lets it serve as a switch case label.
	 */
	private final int skillRequestCode = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_docinfo);
		initTitleBar();
		initViews();
		// The local cache can return null; showDocInfo then leaves every view as it is until the
		// fetch finishes.
		showDocInfo(BusinessLogic.getDocDetailInfoFromLocal(SessionStore.getAccountId(mActivity)));
		loadDocInfo();
	}

	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitle("个人信息");
		titleBar.alignTitleLeft();
	}

	@Override
	protected void initViews() {
		super.initViews();
		emailTips = (TextView) findViewById(R.id.tips_phonenum);

		//显示电话号码
		phoneText = (TextView) findViewById(R.id.tv_phonenum);

		//初始化所有TextView
		realNameText = (TextView) findViewById(R.id.tv_real_name);
		cityText = (TextView) findViewById(R.id.tv_city);
		hospitalText = (TextView) findViewById(R.id.tv_hospital);
		departmentText = (TextView) findViewById(R.id.tv_department);
		professionalText = (TextView) findViewById(R.id.tv_professional);

		skillLayout = (RelativeLayout) findViewById(R.id.rl_skill);
		skillText = (TextView) findViewById(R.id.tv_skill);

		// This activity is the click listener, and onClick dispatches on the view id.
		skillLayout.setOnClickListener(this);

		// The account name without its prefix is shown either way; only the label above it
		// changes.
		if (!CommonUtils.isValidPhoneNumber(SessionStore.getNameWithoutPrefix(mActivity))) {
			emailTips.setText(getResources().getString(R.string.tips_email));
		}
		phoneText.setText(SessionStore.getNameWithoutPrefix(mActivity));
	}

	private void loadDocInfo() {
		BusinessLogic.fetchDocDetailInfo(SessionStore.getAccountId(mActivity), new ResultCallback() {
			@Override
			public void onSuccess(Object data) {
				handleDocInfo((DocDetailInfo) data);
			}

			public void handleDocInfo(DocDetailInfo docInfo) {
				showDocInfo(docInfo);
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				showToast(errorMsg);
			}
		});
	}

	private void showDocInfo(DocDetailInfo docInfo) {
		// A null docInfo changes nothing. Name and city are written only when non-empty, so an
		// empty server value keeps whatever was shown before.
		if (docInfo != null) {
			//头像
			showHeadImage(docInfo.getBasicInfo().getImageUrl());
			//真实名字
			if (!TextUtils.isEmpty(docInfo.getName())) {
				realNameText.setText(docInfo.getName());
				realNameText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
			}
			//城市
			if (!TextUtils.isEmpty(docInfo.getRegionName())) {
				cityText.setText(docInfo.getRegionName());
				cityText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
			}
			//医院
			hospitalText.setText(docInfo.getHospitalNameForDoc());
			// Hospital, department and professional title are written without an emptiness check,
			// so the server value always replaces the earlier text.
			hospitalText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
			//科室
			departmentText.setText(docInfo.getDepartmentNameForDoc());
			departmentText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
			//职称
			professionalText.setText(docInfo.getProfressionalNameForDoc());
			professionalText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
			//擅长
			if (!TextUtils.isEmpty(docInfo.getSkill())) {
				skillText.setText(docInfo.getSkill());
				skillText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
			}else{
				// The placeholder "无" is shown when there is no skill, and onClick then passes it
				// to the skill editor as the current text.
				skillText.setText("无");
				skillText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
			}
		}
	}

	private void showToast(String text) {
		ToastUtils.showBottom(mActivity, text);
	}

	//返回返回个人信息页，更新数据用
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled editor, or one that returns no intent, leaves both the view and the server
		// unchanged.
		if (data == null || resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case skillRequestCode: {
				// An empty returned skill is ignored; only a non-empty value is displayed and
				// sent.
				if (!TextUtils.isEmpty(data.getStringExtra("extra_skill"))) {
					String skill = data.getStringExtra("extra_skill");
					// The view is updated before the server call, and a failed update only shows a
					// toast, so the new text stays on screen.
					skillText.setText(skill);
					skillText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
					Map<String, Object> map = new HashMap<>();
					// "skill" is the field name passed to updateHospitalMember.
					map.put("skill", skill);
					BusinessLogic.updateHospitalMember(map, new ResultCallback() {
						@Override
						public void onSuccess(Object data) {
							// The returned JSON is not inspected; every success shows the same
							// toast.
							showUpdateResult((JSONObject) data);
						}

						public void showUpdateResult(JSONObject result) {
							// 显示更新成功的提示
							ToastUtils.showBottom(mActivity,
									mActivity.getResources().getString(R.string.tips_update_successful));
						}

						@Override
						public void onFail(int errorCode, String errorMsg) {
							// 显示更新失败的提示
							ToastUtils.showBottom(mActivity,
									mActivity.getResources().getString(R.string.tips_update_failed));
						}
					});
				}
				break;
			}

			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.rl_skill: {
				Intent intent = new Intent(DocInfoActivity.this, PerfectDocSkillActivity.class);
				// Sends the text currently displayed, which may be the "无" placeholder rather than
				// a stored skill.
				intent.putExtra("extra_skill", skillText.getText().toString());
				startActivityForResult(intent, skillRequestCode);
				break;
			}

			default:
				break;
		}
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
