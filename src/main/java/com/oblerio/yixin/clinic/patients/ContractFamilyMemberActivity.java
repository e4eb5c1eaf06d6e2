/*
 * Shows the family members linked to one signed patient and lets the user add, edit, delete or
 * open a member, or make a member the householder. The tag catalogue is fetched once at creation,
 * and the member list is fetched each time the screen resumes. An empty list triggers an upload of
 * the patient as householder, followed by a second fetch. The shared state is homeId, taken from
 * the first loaded member; patientTags, used to turn tag ids into names; and loadingDialog, used
 * by every server call. On back, the adapter's current list is returned to the caller.
 */
package com.oblerio.yixin.clinic.patients;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.idcard.IdCardInfo;
import com.oblerio.yixin.common.idcard.IdCardValidator;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.FamilyMemb;
import com.oblerio.yixin.core.model.SignedPatientTag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 家庭成员信息
 * <p/>
 */
public class ContractFamilyMemberActivity extends BaseContractFamilyMemberActivity {

	/**
	 * Request codes for the add and edit screens; onActivityResult only calls super, so changes
	 * made there show up through the reload in onResume.
	 */
	private static int REQUEST_CODE_ADD = 100;
	private static int REQUEST_CODE_EDIT = 101;

	private ListView listView;
	private FamilyMemberAdapter adapter;
	private List<FamilyMemb> members;
	private LinearLayout emptyView;
	private LoadingDialog loadingDialog;
	/**
	 * Home id of the first member in the last loaded list; reset to null when the server returns
	 * no list, and sent to the add screen and the householder change call.
	 */
	private String homeId;
	private LabelPopupWindow tagPopupWindow;
	/**
	 * Tag catalogue used to map tag ids to names; stays null until loadSignedPatientTags succeeds.
	 */
	private List<SignedPatientTag> patientTags = null;
	//是否可以查看详情
	private boolean canViewMainPage = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_family_member);
		initTitleBar();
		loadingDialog = LoadingDialog.create(mActivity);
		loadingDialog.setCancelable(true);
		emptyView = (LinearLayout) findViewById(R.id.iv_no_result);
		listView = (ListView) findViewById(R.id.listview_contracted_family_memb);
		members = new ArrayList<>();
		adapter = new FamilyMemberAdapter(mActivity, members);
		listView.setAdapter(adapter);
		// Defaults to true when the extra is absent; it only gates the tap on a row's info area.
		canViewMainPage = getIntent().getBooleanExtra("isAllowViewMainPage", true);

		// Tags are loaded once here; members are not, since onResume runs after onCreate and does
		// the first member load.
		loadSignedPatientTags();
	}

	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitle("签约家庭成员");
		titleBar.alignTitleLeft();
		titleBar.setBackButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		titleBar.setRightIconVisible(true);
		titleBar.setRightIcon(getResources().getDrawable(R.drawable.ic_activity_contact_add));
		titleBar.setImageButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 添加家庭联系人
				Intent intent = getIntent();
				// This is the activity's own incoming intent, changed in place, so every extra it
				// carries (account id, tag list, sign id) is forwarded to the add screen along
				// with the two set here.
				intent.setClass(mActivity, AddContractFamilyMemberActivity.class);
				// True when at least one member is shown.
				intent.putExtra("isFamilyExist", !adapter.getData().isEmpty());
				intent.putExtra("homeId", homeId);
				startActivityForResult(intent, REQUEST_CODE_ADD);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, including after the add and edit screens close,
		// which keeps the list current.
		loadFamilyMembers();
	}

	private void loadSignedPatientTags() {
		// The member load uses the same dialog, so whichever callback dismisses first hides it for
		// both.
		loadingDialog.show();
		BusinessLogic.getPatientTags(new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				List<SignedPatientTag> tags = (List<SignedPatientTag>) result;
				// An empty catalogue gets the same toast as a failed request.
				if (tags == null || tags.isEmpty()) {
					loadingDialog.dismiss();
					ToastUtils.showBottom(mActivity, "获取标签信息失败，请稍后再试");
				} else {
					loadingDialog.dismiss();
					patientTags = tags;
					// Redraws the visible rows so their tag ids, bound earlier without a
					// catalogue, now resolve to names.
					listView.invalidateViews();
				}
			}

			@Override
			public void onFail(int errorCode, String errorMessage) {
				loadingDialog.dismiss();
				ToastUtils.showBottom(mActivity, "获取标签信息失败，请稍后再试");
			}
		});
	}

	private void loadFamilyMembers() {
		loadingDialog.show();
		BusinessLogic.getFamilyMembers(getIntent().getStringExtra("addedPatientAccountId"),
				new ResultCallback() {
					@Override
					public void onSuccess(Object result) {
						List<FamilyMemb> members = (List<FamilyMemb>) result;
						loadingDialog.dismiss();
						updateMemberList(members);
						// updateMemberList has already run, so a null result shows the empty view
						// before the householder is created.
						if(null == members || members.isEmpty()) {
							addHouseholderMember();
						}
					}

					@Override
					public void onFail(int errorCode, String errorMessage) {
						loadingDialog.dismiss();
					}
				});
	}

	/**
	 * A null list shows the empty view and clears homeId. An empty list hides the empty view and
	 * keeps the previous homeId, because only a non-null first element updates it. For example, a
	 * list of [A, B] sets homeId to A's home id and shows two rows.
	 */
	private void updateMemberList(List<FamilyMemb> members) {
		adapter.clear();
		if (members == null) {
			emptyView.setVisibility(View.VISIBLE);
			homeId = null;
		} else {
			emptyView.setVisibility(View.GONE);
			if(!members.isEmpty() && members.get(0) != null) {
				homeId = members.get(0).getHomeId();
			}
			adapter.addAll(members);
		}
	}

	/**
	 * Uploads a single member whose id is the patient's account id and whose householder flag is
	 * "1". Its tag ids come from the serializable "tagList" extra, each id turned into a string,
	 * so id 7 becomes "7". After a successful upload the list is fetched again and shown without
	 * the empty check, so an empty reply cannot start another upload.
	 */
	private void addHouseholderMember() {
		List<FamilyMemb> members = new ArrayList<>();
		FamilyMemb memb = new FamilyMemb();
		memb.setMembId(getIntent().getStringExtra("addedPatientAccountId"));
		memb.setHouseholderFlag("1");
		List<SignedPatientTag> tagList = (List<SignedPatientTag>) getIntent().getSerializableExtra("tagList");
		if(tagList != null) {
			List<String> tagIds = new ArrayList<>();
			for (int i = 0; i < tagList.size(); i++) {
				tagIds.add(tagList.get(i).getId() + "");
			}
			memb.setTagIdList(tagIds);
		}
		members.add(memb);
		loadingDialog.show();
		BusinessLogic.uploadFamilyMembers(members, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				BusinessLogic.getFamilyMembers(getIntent().getStringExtra("addedPatientAccountId"),
						new ResultCallback() {
							@Override
							public void onSuccess(Object result) {
								List<FamilyMemb> members = (List<FamilyMemb>) result;
								loadingDialog.dismiss();
								updateMemberList(members);
							}

							@Override
							public void onFail(int errorCode, String errorMessage) {
								loadingDialog.dismiss();
							}
						});
			}

			@Override
			public void onFail(int errorCode, String errorMessage) {
				loadingDialog.dismiss();
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		// The cast needs the adapter's list to be Serializable for the extra to be written.
		intent.putExtra("contractFamilyMemb", (Serializable) adapter.getData());
		// The result has to be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class FamilyMemberAdapter extends ListDataAdapter<FamilyMemb> {

		/**
		 * One parser is shared by all rows.
		 */
		private IdCardValidator idCardParser;

		public FamilyMemberAdapter(Context context, List<FamilyMemb> data) {
			super(context, data);
			idCardParser = new IdCardValidator();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when there is no view to recycle; otherwise the
			// ViewHolder stored in the tag avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item_contracted_family_member, null);
				viewHolder = new ViewHolder();
				viewHolder.infoLayout = convertView.findViewById(R.id.ll_top_contract_family_member_info);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.sexText = (TextView) convertView.findViewById(R.id.tv_sex);
				viewHolder.ageText = (TextView) convertView.findViewById(R.id.tv_age);
				viewHolder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.ll_delete_view);
				viewHolder.editLayout = (LinearLayout) convertView.findViewById(R.id.ll_edit_view);
				viewHolder.tagLabel = (TextView) convertView.findViewById(R.id.tv_patient_label);
				viewHolder.moreTagsLayout = (LinearLayout) convertView.findViewById(R.id.ll_more_patient_label);
				viewHolder.setHouseHolderLayout = (LinearLayout) convertView.findViewById(R.id.ll_view_set_house_holder);
				viewHolder.houseHolderCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox_set_house_holder);
				viewHolder.setHouseHolderText = (TextView) convertView.findViewById(R.id.tv_set_house_holder);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final FamilyMemb member = getItem(position);
			String identityNumber = member.getIdentityNumber();
			bindMemberTags(member, viewHolder);
			String gender = "";
			String age = "";
			// With no ID number, or one the parser cannot read, gender and age stay empty, which
			// also clears values left in a recycled row.
			if (!TextUtils.isEmpty(identityNumber)) {
				IdCardInfo idCardInfo = idCardParser.parse(identityNumber);
				if (idCardInfo != null) {
					age = idCardParser.calcAge(idCardInfo.getBirthday());
					// A parsed gender of 0 is passed to getGenderName as 2, and any other value as
					// 1.
					gender = idCardParser.getGenderName(idCardInfo.getGender() == 0 ? 2 : 1);
				}
			}
			viewHolder.nameText.setText(member.getBasicInfo().getAccountName());
			viewHolder.sexText.setText(gender);
			viewHolder.ageText.setText(age);
			// A householder row has no delete action.
			if (TextUtils.equals("1", member.getHouseholderFlag())) {
				viewHolder.deleteLayout.setVisibility(View.GONE);
			} else{
				viewHolder.deleteLayout.setVisibility(View.VISIBLE);
			}
			// Listeners are set again on every bind, because a recycled view must act on the
			// member at this position rather than the one it showed before.
			viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDeleteMember(member);
				}
			});
			viewHolder.editLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editMember(member);
				}
			});
			viewHolder.infoLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(canViewMainPage) {
						openMemberDetail(member);
					}
				}
			});
			// The householder's checkbox is checked and locked. Other rows show an unchecked,
			// clickable box that starts the change.
			if("1".equals(member.getHouseholderFlag())) {
				viewHolder.houseHolderCheckBox.setChecked(true);
				viewHolder.houseHolderCheckBox.setClickable(false);
				viewHolder.houseHolderCheckBox.setEnabled(false);
				viewHolder.setHouseHolderText.setText("户主");
				viewHolder.setHouseHolderText.setTextColor(getResources().getColor(R.color.common_yuge_blue));
			} else{
				viewHolder.houseHolderCheckBox.setChecked(false);
				viewHolder.houseHolderCheckBox.setClickable(true);
				viewHolder.houseHolderCheckBox.setEnabled(true);
				viewHolder.setHouseHolderText.setText("设为户主");
				viewHolder.setHouseHolderText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
			}
			viewHolder.houseHolderCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadingDialog.show();
					// On success the server returns the full list, which replaces the adapter's
					// rows, and the change is broadcast. On failure the server's message is shown
					// if present, otherwise a fixed one.
					BusinessLogic.setHouseHolderFlag(member.getMembId(), homeId,
							new ResultCallback() {
								@Override
								public void onSuccess(Object result) {
									List<FamilyMemb> members = (List<FamilyMemb>) result;
									loadingDialog.dismiss();
									updateMemberList(members);
									sendHouseHolderChangedBroadcast();
								}

								@Override
								public void onFail(int errorCode, String errorMessage) {
									loadingDialog.dismiss();
									ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMessage)
											? "设置失败，请稍后再试" : errorMessage);
								}
							});
				}
			});
			return convertView;
		}

		private void bindMemberTags(FamilyMemb item, ViewHolder holder) {
			List<String> tagList = item.getTagIdList();
			renderTagLabels(holder, tagList);
		}

		private void renderTagLabels(ViewHolder holder, final List<String> tagList) {
			// Text and visibility are reset so a recycled row does not keep an earlier member's
			// tags.
			if (tagList == null || tagList.isEmpty()) {
				holder.tagLabel.setVisibility(View.GONE);
				holder.moreTagsLayout.setVisibility(View.GONE);
				holder.tagLabel.setText("");
				return;
			}
			holder.tagLabel.setVisibility(View.VISIBLE);
			// More than three tags shows only the first three names and a "more" control that
			// opens a popup with all of them. For example, 5 tags show "A  B  C" and the popup
			// lists 5 names. Exactly 3 tags take the else branch and show all three with no "more"
			// control.
			if (tagList.size() > 3) {
				holder.moreTagsLayout.setVisibility(View.VISIBLE);
				StringBuilder label = new StringBuilder();
				// i <= 2 stops after index 2, so at most three names are added, each of the first
				// two followed by two spaces.
				for (int i = 0; i < tagList.size() && i <= 2; i++) {
					label.append(getTagNameById(patientTags, tagList.get(i)));
					if (i < 2) {
						label.append("  ");
					}
				}
				holder.tagLabel.setText(label.toString());
				holder.moreTagsLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showTagPopup(v, mapTagNames((tagList)));
					}
				});
			} else {
				holder.moreTagsLayout.setVisibility(View.GONE);
				StringBuilder label = new StringBuilder();
				for (int i = 0; i < tagList.size(); i++) {
					label.append(getTagNameById(patientTags, tagList.get(i)));
					if (i < tagList.size() - 1) {
						label.append("  ");
					}
				}
				holder.tagLabel.setText(label.toString());
			}
		}

		private ArrayList<String> mapTagNames(List<String> tagList) {
			ArrayList<String> tagNames = new ArrayList<>();
			// A null list gives an empty result.
			for (int i = 0; tagList != null && i < tagList.size(); i++) {
				tagNames.add(getTagNameById(patientTags, tagList.get(i)));
			}
			return tagNames;
		}

		public class ViewHolder {
			private View infoLayout;
			private TextView nameText;
			private TextView sexText;
			private TextView ageText;
			private LinearLayout deleteLayout;
			private LinearLayout editLayout;
			//标签
			private TextView tagLabel;
			private LinearLayout moreTagsLayout;
			private LinearLayout setHouseHolderLayout;
			private CheckBox houseHolderCheckBox;
			private TextView setHouseHolderText;
		}

		/**
		 * The detail screen gets tag names, not ids, plus sign data read from this activity's own
		 * intent.
		 */
		private void openMemberDetail(FamilyMemb member) {
			Intent intent = new Intent(mActivity, ContractFamilyMemberInfoDetailActivity.class);
			intent.putExtra("accountId", member.getMembId());
			intent.putExtra("accountType", member.getBasicInfo().getAccountType());
			intent.putExtra("signId", getIntent().getStringExtra("signId"));
			intent.putExtra("createTime", getIntent().getStringExtra("createTime"));
			// The householder account id sent is always the addedPatientAccountId extra, whichever
			// member currently holds the householder flag.
			intent.putExtra("houseHolderAccountId", getIntent().getStringExtra("addedPatientAccountId"));
			intent.putStringArrayListExtra("tagList", mapTagNames(member.getTagIdList()));
			startActivity(intent);
		}
	}

	private void confirmDeleteMember(final FamilyMemb member) {
		// Only the confirm button has an action; the cancel listener is null.
		CustomAlertDialog.showConfirmDialog(mActivity, "提示", "确定要删除该成员吗？", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteMember(member);
			}
		}, null);
	}

	/**
	 * The removal uses the member's own homeId, not the field. On success the row is removed
	 * locally without a reload.
	 */
	private void deleteMember(final FamilyMemb member) {
		if (member == null) { return; }
		loadingDialog.show();
		List<FamilyMemb> memberList = new ArrayList<>();
		memberList.add(member);
		BusinessLogic.removeFamilyMembers(member.getHomeId(), memberList, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				loadingDialog.dismiss();
				// The member is the same object the adapter returned for the row, so it matches an
				// element in the data list.
				adapter.getData().remove(member);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFail(int errorCode, String errorMessage) {
				loadingDialog.dismiss();
				ToastUtils.showBottom(mActivity, "删除家庭成员失败");
			}
		});
	}

	private void showTagPopup(View clicked, List<String> tagList) {
		tagPopupWindow = new LabelPopupWindow(mActivity, tagList);
		tagPopupWindow.setFocusable(true);
		// Shifts the popup 70dp to the left of the clicked view, converted to pixels for this
		// screen's density.
		int xOffset = DensityUtils.dp2px(mActivity, -70.0F);
		tagPopupWindow.showAsDropDown(clicked, xOffset, 0);
	}

	private void editMember(FamilyMemb member) {
		Intent intent = new Intent(mActivity, EditContractFamilyMemberActivity.class);
		intent.putExtra("membInfo", member);
		// The edit screen's result is not read here; the reload in onResume refreshes the list.
		startActivityForResult(intent, REQUEST_CODE_EDIT);
	}

	private void sendHouseHolderChangedBroadcast() {
		// A local broadcast only reaches receivers registered in this app's process.
		Intent intent = new Intent("com.oblerio.yixin.contract_patient_house_holder_changed");
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
	}
}
