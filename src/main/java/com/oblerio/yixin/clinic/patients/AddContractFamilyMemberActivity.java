/*
 * Adds a person to a signed patient's family, either online against the server or offline by
 * returning the member to the caller. Typing or scanning an 18-character ID number is validated by
 * IdCardValidator, which fills in age and gender. Online, the number is also looked up to set
 * accountFound and accountId. On commit, an unknown account is registered first through
 * submitLoginRequest, and the new accountId then flows into addFamilyMember. addFamilyMember
 * either updates an existing home or uploads a new householder-plus-member list. After success it
 * pushes the edited name and contact number, then finishes. Offline mode skips the server entirely
 * and hands a FamilyMemb back through setResult.
 */
package com.oblerio.yixin.clinic.patients;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ReplacementTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.idcard.IdCardInfo;
import com.oblerio.yixin.common.idcard.IdCardValidator;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.FamilyMemb;
import com.oblerio.yixin.core.model.RawUserInfo;
import com.oblerio.yixin.core.model.SignedPatientTag;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddContractFamilyMemberActivity extends
		BaseContractFamilyMemberActivity {
	/**
	 * Cancelable progress dialog, shown before each network call and dismissed in both its success
	 * and failure callbacks.
	 */
	private LoadingDialog loadingDialog;

	private IdCardValidator idCardValidator = null;

	private EditText idCardEditText;
	private EditText nameEditText;
	private TextView sexText;
	private TextView ageText;
	private TextView commitButton;
	private SettingItem tagItem;
	private SettingItem contactItem;

	private View nameRow;
	private View scanRow;

	// 标记是否存在户主
	private boolean familyExist = false;
	// 标记是否为离线状态
	private boolean fromOffline = false;
	// true表示和对象在服务器存在，否则不存在
	private boolean accountFound;
	/**
	 * Set by the online lookup or by registration; it is the member id sent when adding and the
	 * account targeted by the name and contact updates.
	 */
	private String accountId;
	/**
	 * Name stored on the server for the found account; updateAccountName compares the edited name
	 * against it.
	 */
	private String accountName;
	// 身份证号是否有效
	private boolean idCardValid = false;

	/**
	 * The layout must be set before setupTitleBar and initViews, because both look up views from
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contract_family_member);
		setupTitleBar();
		initViews();
	}

	private void setupTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitle("新增签约家庭成员");
		titleBar.alignTitleLeft();
	}

	private void initViews() {
		loadingDialog = LoadingDialog.create(this);
		loadingDialog.setCancelable(true);

		idCardValidator = new IdCardValidator();

		nameRow = findViewById(R.id.rl_name);

		idCardEditText = (EditText) findViewById(R.id.tv_identityCard);
		setUpperCaseInput(idCardEditText);// 设置输入的身份证字母为大写

		nameEditText = (EditText) findViewById(R.id.tv_name);
		sexText = (TextView) findViewById(R.id.tv_sex);
		ageText = (TextView) findViewById(R.id.tv_age);
		commitButton = (TextView) findViewById(R.id.tv_commit);
		tagItem = (SettingItem) findViewById(R.id.setting_item_patient_label);
		tagItem.setRightArrow(true);
		tagItem.setLeftText("人群及病种选择");

		contactItem = (SettingItem) findViewById(R.id.setting_item_contact_number);
		contactItem.setRightArrow(true);
		contactItem.setLeftText("联系方式");

		scanRow = findViewById(R.id.rl_scan_id_card);

		contactItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showContactEditDialog(contactItem.getRightText(), contactItem);
			}
		});

		// Both flags default to false, so an intent without extras means online mode with no
		// existing home.
		if (getIntent() != null) {
			// 判断是否存在户主
			familyExist = getIntent().getBooleanExtra("isFamilyExist", false);
			// 判断是否为离线状态
			fromOffline = getIntent().getBooleanExtra("isFromOffline", false);
			if (fromOffline) {
				// 如果为离线状态，则不显示扫描身份证
				scanRow.setVisibility(View.GONE);
			}
		}

		// Acts only when the trimmed text is exactly 18 characters; e.g. 17 characters do nothing,
		// and an 18th character triggers the offline fill or the online validation and lookup.
		idCardEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String idCardNo = getTrimmedText(idCardEditText);
				if (!TextUtils.isEmpty(idCardNo) && idCardNo.length() == 18) {
					if (fromOffline) {
						fillFromIdCard(idCardNo);
					} else {
						handleIdCardInput(idCardNo);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		tagItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseTags();
			}
		});

		scanRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 930 is the request code that onActivityResult matches to read the scan result.
				AppHelper.openIdCardScan(mActivity, 930, null);
			}
		});

		commitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline commits need only validateInputs; online commits also need the latest
				// watcher check to have passed, and accountFound then chooses between registering
				// first or adding directly.
				if (validateInputs()) {
					if (fromOffline) {
						// 家庭成员离线添加
						returnOfflineMember();
					} else {
						if (!idCardValid) {
							ToastUtils.showBottom(mActivity, "身份证号不正确，不能添加");
							return;
						}
						if (!accountFound) {
							registerNewPatient();
						} else {
							addFamilyMember();
						}
					}
				}
			}
		});
	}

	/**
	 * Replaces only lowercase 'x' on display; the EditText's stored text keeps the case that was
	 * typed, and that text is what getTrimmedText reads.
	 */
	class XToUpperTransformation extends ReplacementTransformationMethod {
		@Override
		protected char[] getOriginal() {
			return new char[] { 'x' };
		}

		@Override
		protected char[] getReplacement() {
			return new char[] { 'X' };
		}
	}

	public void setUpperCaseInput(EditText editText) {
		editText.setTransformationMethod(new XToUpperTransformation());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && data != null) {
			// Only a RESULT_OK reply carrying data for request 930 is handled; other results fall
			// through to the superclass only.
			if (requestCode == 930) {
				String idString = data.getStringExtra("cardInfo");
				if (!TextUtils.isEmpty(idString)) {
					// The scan result is comma-separated and the ID number is taken from the
					// second part, so at least two parts are required.
					String[] infos = idString.split(",");

					// Setting the text fires the TextWatcher, which runs the 18-character check on
					// the new number.
					if (infos != null && infos.length > 1) {
						String id = infos[1];
						if (fromOffline) {
							idCardEditText.setText(id);
							fillFromIdCard(idString);
						} else {
							idCardEditText.setText(id);
						}
					}
				}
			}
		}
	}

	/**
	 * Offline counterpart of lookUpUserAccount: validates and fills age and gender locally, with
	 * no server call and no change to idCardValid.
	 */
	private void fillFromIdCard(String idCardString) {
		if (!idCardValidator.isValid(idCardString)) {
			ToastUtils.showBottom(mActivity, "身份证号码无效，请填写正确的号码");
		} else {
			IdCardInfo idCardInfo = idCardValidator.parse(idCardString);
			showAge();
			// A parsed gender of 0 maps to code 2 and any other value to 1, matching the 1-male,
			// 2-female codes of getGenderCode.
			int sex = idCardInfo.getGender() == 0 ? 2 : 1;
			setGenderText(sex);
		}
	}

	/** 根据输入的身份证号码，自动填充姓名、性别、年龄等信息 */
	private void handleIdCardInput(String idCardString) {
		// idCardValid follows the most recent 18-character input, so a valid number replaced by an
		// invalid one blocks the online commit again.
		if (!idCardValidator.isValid(idCardString)) {
			idCardValid = false;
			ToastUtils.showBottom(mActivity, "身份证号码无效，请填写正确的号码");
		} else {
			idCardValid = true;
			lookUpUserAccount();
		}
	}

	/** 注册前查询是否存在此患者 */
	private void lookUpUserAccount() {
		// Age and gender are filled locally before the request, so they appear even if the account
		// lookup fails.
		loadingDialog.show();

		String idCardString = getTrimmedText(idCardEditText);
		IdCardInfo idCardInfo = idCardValidator.parse(idCardString);
		showAge();
		int sex = idCardInfo.getGender() == 0 ? 2 : 1;
		setGenderText(sex);
		BusinessLogic.getUserAccountInfo(idCardString, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				handleAccountInfo((RawUserInfo) result);
			}

			public void handleAccountInfo(RawUserInfo basicInfo) {
				loadingDialog.dismiss();

				// A successful call with a null body counts as no account, so commit registers a
				// new patient.
				if (basicInfo != null) {
					// 账户已存在
					accountId = basicInfo.getAccountId();
					accountFound = true;
					accountName = basicInfo.getAccountName();
					setNameText(basicInfo.getAccountName());
				} else {
					// 账户不存在
					accountFound = false;
				}
			}

			@Override
			public void onFail(int statusCode, String msg) {
				// On a failed lookup accountFound is false, so a later commit attempts
				// registration rather than adding by an old accountId.
				accountFound = false;
				loadingDialog.dismiss();
				ToastUtils.showBottom(mActivity, "身份证校验失败，请稍后再试");
			}
		});
	}

	private void setNameText(String name) {
		nameEditText.setText(name);
		nameEditText.setTextColor(getResources().getColor(
				R.color.common_dialog_single_choice_content));
	}

	/**
	 * Parses the current field text again on each call, so it always reflects what is typed now.
	 */
	private String getFormattedBirthday() {
		String idCardNo = getTrimmedText(idCardEditText);
		IdCardInfo idCardInfo = idCardValidator.parse(idCardNo);
		String birthday = idCardValidator.getRegionName(idCardInfo
				.getBirthday());
		return birthday;
	}

	/** 获取性别 1-男 2-女 */
	private int getGenderCode() {
		// Recomputes the gender code from the field; e.g. a parsed gender of 0 returns 2.
		String idCardNo = getTrimmedText(idCardEditText);

		IdCardInfo idCardInfo = idCardValidator.parse(idCardNo);
		int gender = idCardInfo.getGender() == 0 ? 2 : 1;
		return gender;
	}

	public void showAge() {
		String birthday = getFormattedBirthday();
		ageText.setText(birthday);
		ageText.setTextColor(getResources().getColor(
				R.color.common_dialog_single_choice_content));
	}

	public void setGenderText(int sex) {
		String sexStr = idCardValidator.getGenderName(sex);
		sexText.setText(sexStr);
		sexText.setTextColor(getResources().getColor(
				R.color.common_dialog_single_choice_content));
	}

	/**
	 * Checks run in order (empty ID, invalid ID, empty name), and only the first failure is
	 * toasted.
	 */
	private boolean validateInputs() {
		if (TextUtils.isEmpty(getTrimmedText(idCardEditText))) {
			ToastUtils.showBottom(mActivity, "身份证号不能为空");
			return false;
		} else {
			if (!idCardValidator.isValid(getTrimmedText(idCardEditText))) {
				ToastUtils.showBottom(mActivity, "身份证号码无效，请填写正确的号码");
				return false;
			}
			if (TextUtils.isEmpty(nameEditText.getText().toString())) {
				ToastUtils.showBottom(mActivity, "姓名不能为空");
				return false;
			}
		}
		return true;
	}

	private void registerNewPatient() {
		loadingDialog.show();
		// Registration is made with the typed ID number and name; a non-empty accountId in the
		// response continues straight into addFamilyMember.
		BusinessLogic.submitLoginRequest(getTrimmedText(idCardEditText),
				nameEditText.getText().toString(), "signed",
				new ResultCallback() {
					@Override
					public void onSuccess(Object result) {
						onRegisterResult((JSONObject) result);
					}

					public void onRegisterResult(JSONObject response) {
						loadingDialog.dismiss();
						// optString yields an empty string when the key is missing, which the next
						// check reports as a registration failure.
						accountId = response.optString("accountId");
						if (!TextUtils.isEmpty(accountId)) {
							addFamilyMember();
						} else {
							ToastUtils.showBottom(mActivity, "身份证注册失败！");
						}
					}

					@Override
					public void onFail(int statusCode, String msg) {
						loadingDialog.dismiss();
						ToastUtils.showBottom(mActivity, "" + msg);
					}
				});
	}

	private void addFamilyMember() {
		// Guards against asynchronous callbacks arriving after the activity has started finishing.
		if (mActivity.isFinishing()) {
			return;
		}
		// With an existing home, only the new member is sent, flagged as non-householder, to the
		// home named by the "homeId" extra.
		if (familyExist) {
			List<FamilyMemb> membs = new ArrayList<FamilyMemb>();
			FamilyMemb memb = new FamilyMemb();
			memb.setMembId(accountId);
			// 添加的成员都不是户主，所以自定义键值对为0
			memb.setHouseholderFlag("0");
			/** 此处需添加标签的相关内容 */
			List<String> tagIdList = getSelectedTagIds();
			memb.setTagIdList(tagIdList);

			membs.add(memb);

			loadingDialog.show();
			BusinessLogic.updateFamilyMembers(getIntent().getStringExtra(
					"homeId"), membs, new ResultCallback() {

				@Override
				public void onSuccess(Object result) {
					onAddMemberSuccess((JSONObject) result);
				}

				public void onAddMemberSuccess(JSONObject response) {
					loadingDialog.dismiss();
					ToastUtils.showBottom(mActivity, "增加家庭成员成功");
					// The name and contact updates are fired before finish; their outcome is not
					// awaited or reported.
					finishAfterSave();
					finish();
				}

				@Override
				public void onFail(int statusCode, String msg) {
					loadingDialog.dismiss();
					// On failure the activity also closes, and a default message replaces an empty
					// one.
					finish();
					if (TextUtils.isEmpty(msg)) {
						msg = "增加家庭成员失败";
					}
					ToastUtils.showBottom(mActivity, msg);
				}
			});
		} else {
			// Without an existing home, a new household is uploaded: the patient from the
			// "addedPatientAccountId" extra as householder with flag "1", plus the new member.
			List<FamilyMemb> memberList = new ArrayList<FamilyMemb>();

			FamilyMemb householder = new FamilyMemb();
			householder.setMembId(getIntent().getStringExtra("addedPatientAccountId"));
			// 自定义键值对：0-非户主 1-户主
			householder.setHouseholderFlag("1");

			memberList.add(householder);

			FamilyMemb newMember = new FamilyMemb();
			newMember.setMembId(accountId);
			// The new member here gets no householder flag, only its id and tags.
			newMember.setTagIdList(getSelectedTagIds());
			memberList.add(newMember);

			loadingDialog.show();
			BusinessLogic.uploadFamilyMembers(memberList, new ResultCallback() {

				@Override
				public void onSuccess(Object result) {
					onAddMemberSuccess((JSONObject) result);
				}

				public void onAddMemberSuccess(JSONObject response) {
					loadingDialog.dismiss();
					ToastUtils.showBottom(mActivity, "增加家庭成员成功");
					finishAfterSave();
					finish();
				}

				@Override
				public void onFail(int statusCode, String msg) {
					loadingDialog.dismiss();
					finish();
					if (TextUtils.isEmpty(msg)) {
						msg = "增加家庭成员失败";
					}
					ToastUtils.showBottom(mActivity, msg);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 离线时每次点击标签使用离线标签
	private void chooseTags() {
		// Offline, the tag list is re-read from local preferences on every click instead of using
		// the server.
		if (fromOffline) {
			allTags = JSON.parseArray(NoEncryptCorePref
					.getInstance(mActivity).getSignedPatientTag(),
					SignedPatientTag.class);
			showTagSelectDialog(tagItem, true);
			return;
		}

		// Online, tags fetched once are kept in allTags and reused for later dialogs in the same
		// screen.
		if (allTags != null) {
			showTagSelectDialog(tagItem, true);
		} else {
			loadingDialog.show();
			BusinessLogic.getPatientTags(new ResultCallback() {
				@Override
				public void onSuccess(Object result) {
					handleTags((List<SignedPatientTag>) result);
				}

				public void handleTags(List<SignedPatientTag> tags) {
					loadingDialog.dismiss();

					// A null or empty tag list is treated the same as a failed request.
					if (tags != null && !tags.isEmpty()) {
						allTags = tags;
						showTagSelectDialog(tagItem, true);
					} else {
						ToastUtils.showBottom(mActivity, "获取标签信息失败，请稍后再试");
					}
				}

				@Override
				public void onFail(int statusCode, String msg) {
					loadingDialog.dismiss();
					ToastUtils.showBottom(mActivity, "获取标签信息失败，请稍后再试");
				}
			});
		}
	}

	private List<String> getSelectedTagIds() {
		// Returns null rather than an empty list when nothing is selected; the null is passed
		// straight to setTagIdList.
		if (selectedTags == null || selectedTags.isEmpty()) {
			return null;
		}

		List<String> tagIdList = new ArrayList<String>();
		for (SignedPatientTag tag : selectedTags) {
			// Tag ids are turned into strings by concatenation, e.g. id 7 becomes "7".
			tagIdList.add(tag.getId() + "");
		}
		return tagIdList;
	}

	private void updateAccountName() {
		// 姓名与账户原有姓名不同时，更新账户姓名
		if (!TextUtils.equals(nameEditText.getText().toString(), accountName)) {
			// Sends only accountName, and only when the typed name differs from the one the lookup
			// found; neither callback reports anything.
			Map<String, String> params = new HashMap<String, String>();
			params.put("accountName", nameEditText.getText().toString());
			BusinessLogic.updateAccountInfo(params, accountId,
					new ResultCallback() {
						@Override
						public void onSuccess(Object result) {
						}

						@Override
						public void onFail(int statusCode, String msg) {
						}
					});
		}
	}

	/**
	 * Runs after a successful add, pushing the edited name and the contact number shown on
	 * contactItem to accountId.
	 */
	private void finishAfterSave() {
		updateAccountName();
		updateContactExt02(contactItem.getRightText(), accountId, null);
	}

	private void returnOfflineMember() {
		FamilyMemb memb = new FamilyMemb();
		memb.setIdentityNumber(getTrimmedText(idCardEditText));

		RawUserInfo rawUserInfo = new RawUserInfo();
		rawUserInfo.setAccountName(nameEditText.getText().toString());
		memb.setBasicInfo(rawUserInfo);
		// Birthday and gender come from parsing the typed ID number, so validateInputs must have
		// accepted it first.
		memb.setBirthday(idCardValidator.parse(getTrimmedText(idCardEditText))
				.getBirthday());
		memb.setExt02(contactItem.getRightText());
		memb.setGender(getGenderCode());
		memb.setHouseholderFlag("0");
		memb.setTagIdList(getSelectedTagIds());

		Intent intent = new Intent();
		// The caller reads the member from the "offline_membInfo" extra; nothing is sent to the
		// server in this path.
		intent.putExtra("offline_membInfo", memb);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
