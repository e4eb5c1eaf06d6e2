/*
 * Shows doctors their patients whose signed contracts have expired, letting them renew, decline
 * renewal, open a patient's service packages or view the patient's profile. onCreate builds the
 * views and calls loadPatients, which fetches pages of expired signs into both the adapter and
 * allSigns, then loadUserInfo fetches profiles into userInfoMap for the rows to display.
 * applySearch either restores allSigns into the adapter or runs a server keyword search whose
 * results are matched back against allSigns by signed id. The adapter's data and allSigns are kept
 * apart so a search can be undone without refetching.
 */
package com.oblerio.yixin.clinic.patients;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.FinishActivityHelper;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.FilterHospitalMembSign;
import com.oblerio.yixin.core.model.HospitalMembSign;
import com.oblerio.yixin.core.model.UserDetailInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 期满续签-期满签约患者
 */
public class ExpiredContractPatientActivity extends SlideAnimActivity implements OnClickListener {
	/**
	 * Lets pull-to-load fetch further pages; applySearch sets it false and nothing in this class
	 * sets it back, so after any search a load request only finishes without fetching.
	 */
	private boolean loadFromServer = true;
	private RefreshableListView listView;
	/**
	 * Number of signs requested per page, passed to the server as a string.
	 */
	private final int pageSize = 300;
	private PatientAdapter adapter;
	TitleBar titleBar;
	private LinearLayout noResultLayout;
	private LoadingDialog loadingDialog;
	private ImageView cleanKeywordButton;
	private ImageView searchButton;
	private EditText searchEditText;
	private TextView filterResultText;
	/**
	 * Every sign loaded from the server, unfiltered; it is the source for restoring the list after
	 * a search and for copying service packages onto search results.
	 */
	private List<HospitalMembSign> allSigns = new ArrayList<HospitalMembSign>();
	/**
	 * Profiles keyed by user id, filled by loadUserInfo and read by getView; entries accumulate
	 * across pages and searches and are never cleared.
	 */
	private Map<String, UserDetailInfo> userInfoMap = new HashMap<String, UserDetailInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exp_contract_patient);
		initTitleBar();
		initViews();
		// Loads the first page, replacing any existing rows.
		loadPatients(true);
		// Registered here and unregistered in onDestroy so the two calls stay paired over the
		// activity's lifetime.
		new FinishActivityHelper(mActivity).register();
	}

	private void initTitleBar() {
		titleBar = new TitleBar(this);
		titleBar.setTitle("期满续签");
		titleBar.alignTitleLeft();
	}

	private void initViews() {
		loadingDialog = LoadingDialog.create(mActivity);
		// The dialog stays up until the first page's callback dismisses it.
		loadingDialog.show();
		filterResultText = (TextView) findViewById(R.id.tv_filter_patient_num);
		listView = (RefreshableListView) findViewById(R.id.listview_exp_contracted_patient);
		listView.setRefreshMode(1);
		noResultLayout = (LinearLayout) findViewById(R.id.iv_no_result);
		adapter = new PatientAdapter(mActivity, listView);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down refresh does nothing but end the refresh animation; only loading more
				// at the bottom reaches the server.
				listView.stopRefresh();
			}

			@Override
			public void onLoading() {
				if (loadFromServer) {
					listView.startLoading();
					loadPatients(false);
				} else {
					listView.finishLoading(false);
				}
			}

			@Override
			public void onCancel() {

			}
		});
		cleanKeywordButton = (ImageView) findViewById(R.id.iv_icon_clean_keyword);
		searchButton = (ImageView) findViewById(R.id.iv_icon_search);
		searchEditText = (EditText) findViewById(R.id.et_search_text);
		cleanKeywordButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					applySearch();
				}
				// Returns true for every editor action, so the keyboard's own handling is consumed
				// even when the action is not search.
				return true;
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the text, whether by typing or by the clean button, immediately
				// restores the full list through applySearch.
				if (s.length() == 0) {
					applySearch();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void loadPatients(boolean fromStart) {
		if (fromStart) {
			loadingDialog.show();
		}
		// The next page starts after the rows already shown, so after a 300-row first page the
		// offset sent is "300".
		String offset = String.valueOf(fromStart ? 0 : adapter.getData().size());
		// The status argument limits the fetch to signs in the HAS_ACCEPT state.
		BusinessLogic.fetchExpiredSigns(offset, String.valueOf(pageSize),
				String.valueOf(SignStatusSendedByDoc.HAS_ACCEPT.getStatus()), new ResultCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object data) {
						onPatientsLoaded((List<HospitalMembSign>) data);
					}

					private void onPatientsLoaded(List<HospitalMembSign> userList) {
						loadingDialog.dismiss();
						listView.finishLoading(false);
						updateTitleCount(userList);
						// The empty placeholder appears only when this response and the existing
						// rows are both empty, so an empty later page leaves the current rows
						// visible.
						if ((userList == null || userList.isEmpty()) && (adapter.getData() == null || adapter.getData().isEmpty())) {
							noResultLayout.setVisibility(View.VISIBLE);
						} else {
							noResultLayout.setVisibility(View.GONE);
							if (userList == null || userList.isEmpty()) {
								if (!fromStart) {
									ToastUtils.showBottom(mActivity, "没有更多签约期满患者了");
								}
							} else {
								// A fresh load replaces rows in both lists; a paged load appends
								// to them.
								if (fromStart) {
									adapter.clear();
									allSigns.clear();
								}
								adapter.addAll(userList);
								allSigns.addAll(userList);
								// Profiles are fetched only for the newly received signs, not the
								// whole list.
								loadUserInfo(userList);
							}
						}
					}

					@Override
					public void onFail(int errorCode, String errorMsg) {
						loadingDialog.dismiss();
						listView.finishLoading(false);
						ToastUtils.showBottom(mActivity, "获取签约期满患者失败，请稍后再试");
					}
				});
	}

	private void updateTitleCount(List<HospitalMembSign> userList) {
		// Skipped once the activity is finishing, since the title bar belongs to it.
		if (isFinishing()) {
			return;
		}
		if (userList != null && !userList.isEmpty()) {
			int patientNum = 0;
			if (userList != null && userList.size() > 0) {
				// The total count is read from the first sign of the page; an empty page leaves
				// the title unchanged.
				String totalCount = userList.get(0).getTotalCount();
				if (!TextUtils.isEmpty(totalCount)) {
					patientNum = Integer.valueOf(totalCount);
				}
			}
			titleBar.setTitle("期满续签(" + patientNum + ")");
		}
	}

	private void loadUserInfo(List<HospitalMembSign> userList) {
		if (userList != null && !userList.isEmpty()) {
			// User ids are collected without duplicates, since several signs may belong to the
			// same patient.
			List<String> userIdList = new ArrayList<String>();
			for (int i = 0; i < userList.size(); i++) {
				HospitalMembSign sign = userList.get(i);
				if (sign != null && !userIdList.contains(sign.getaUserId())) {
					userIdList.add(sign.getaUserId());
				}
			}
			BusinessLogic.loadUserDetailInfos(userIdList.toArray(new String[] {}), new ResultCallback() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object object) {
					onUserInfoLoaded((Map<String, UserDetailInfo>) object);
				}

				public void onUserInfoLoaded(Map<String, UserDetailInfo> userInfos) {
					loadingDialog.dismiss();
					if (userInfos != null) {
						userInfoMap.putAll(userInfos);
						// Redraws the visible rows so they pick up the newly stored profiles.
						listView.invalidateViews();
					}
				}

				@Override
				public void onFail(int errcode, String errmsg) {
					loadingDialog.dismiss();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_icon_clean_keyword:
				// Emptying the text fires onTextChanged with length zero, which in turn resets the
				// search.
				searchEditText.setText("");
				break;
			case R.id.iv_icon_search:
				CommonUtils.hideKeyboard(v);
				applySearch();
				break;
		}
	}

	private void applySearch() {
		// Nothing to search or restore until at least one page has loaded.
		if (allSigns == null || allSigns.size() == 0) {
			return;
		}
		loadFromServer = false;
		// 重置搜索
		if (TextUtils.isEmpty(searchEditText.getText().toString())) {
			filterResultText.setVisibility(View.GONE);
			noResultLayout.setVisibility(View.GONE);
			// 当搜索无结果后再次加载全部
			if (allSigns != null) {
				adapter.clear();
				adapter.addAll(allSigns);
			}
		} else {
			// 过滤搜索
			searchPatients();
		}
	}

	/**
	 * Runs a server search with the entered keyword and shows the results in place of the loaded
	 * list; the original rows stay in allSigns.
	 */
	private void searchPatients() {
		loadingDialog.show();
		BusinessLogic.searchExpiredPatients(searchEditText.getText().toString(), null, null, "expTime", new ResultCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object object) {
				onFilterLoaded((List<FilterHospitalMembSign>) object);
			}

			public void onFilterLoaded(List<FilterHospitalMembSign> filterPatientList) {
				loadingDialog.dismiss();
				if (filterPatientList != null && !filterPatientList.isEmpty()) {
					List<HospitalMembSign> filteredPatients = new ArrayList<HospitalMembSign>();
					for (FilterHospitalMembSign filteredSign : filterPatientList) {
						// Search records are matched to loaded signs by signed id and given their
						// service package list, so the package row and its screen work for
						// filtered rows; a result with no loaded match keeps whatever list it came
						// with.
						if (allSigns != null) {
							for (HospitalMembSign sign : allSigns) {
								if (sign.getSignedId().equals(filteredSign.getRecord().getSignedId())) {
									filteredSign.getRecord().setSignedServicePkgList(sign.getSignedServicePkgList());
								}
							}
						}
						filteredPatients.add(filteredSign.getRecord());
					}
					adapter.clear();
					adapter.addAll(filteredPatients);
					filterResultText.setVisibility(View.VISIBLE);
					noResultLayout.setVisibility(View.GONE);
					filterResultText.setText("有" + adapter.getData().size() + "条筛选结果");
					// Profiles are fetched for the filtered rows, because they may include
					// patients not yet in userInfoMap.
					loadUserInfo(filteredPatients);
				} else {
					adapter.clear();
					filterResultText.setVisibility(View.VISIBLE);
					filterResultText.setText("有0条筛选结果");
					noResultLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFail(int errcode, String errmsg) {
				loadingDialog.dismiss();
				ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errmsg) ? "查询失败,请稍后再试" : errmsg);
			}
		});
	}

	private void openServicePkgList(HospitalMembSign hospitalMembSign) {
		Intent intent = new Intent();
		intent.setClass(mActivity, ExpContractPatientServicePkgActivity.class);
		// The cast requires the list object to be Serializable; otherwise it throws
		// ClassCastException.
		intent.putExtra("signedServicePkgList", (Serializable) hospitalMembSign.getSignedServicePkgList());
		mActivity.startActivity(intent);
	}

	/**
	 * Binds each sign to a row showing the patient's profile, expiry date and service packages,
	 * with buttons to renew, decline renewal or open the profile.
	 */
	protected class PatientAdapter extends AsyncListAdapter<HospitalMembSign> {

		public PatientAdapter(Context context, AbsListView absListView) {
			super(context, absListView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PatientViewHolder holder = null;
			// Rows are recycled: a new view is inflated only when none is supplied, and its holder
			// is stored in the tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_exp_contract_patient, null);
				holder = new PatientViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (PatientViewHolder) convertView.getTag();
			}
			final HospitalMembSign sign = getItem(position);
			UserDetailInfo user = userInfoMap.get(sign.getaUserId());
			// Until loadUserInfo has stored this patient's profile, the row shows the default head
			// image and blank text; invalidateViews later redraws it.
			if (user != null) {
				holder.headImage.setImageURI(user.getBasicInfo().getAccountImage());
				if (!TextUtils.isEmpty(String.valueOf(user.getGender()))) {
					holder.sexText.setText(AppHelper.getGenderText(user.getGender()));
				} else {
					holder.sexText.setText("");
				}
				if (!TextUtils.isEmpty(user.getBirthday())) {
					// The text returned by AppHelper.toTimestamp for the birthday is shown as the
					// age; an empty result leaves the field blank.
					String age = AppHelper.toTimestamp(user.getBirthday());
					if (!TextUtils.isEmpty(age)) {
						holder.ageText.setText(age);
					} else {
						holder.ageText.setText("");
					}
				} else {
					holder.ageText.setText("");
				}
				holder.nameText.setText(user.getBasicInfo().getAccountName());
			} else {
				holder.headImage.setImageURI(FrescoImageLoader.resourceToUri(R.drawable.ic_default_head_image_user));
				holder.nameText.setText("");
				holder.sexText.setText("");
				holder.ageText.setText("");
			}
			if (!TextUtils.isEmpty(sign.getExpTime())) {
				// Only the first ten characters of the expiry time are shown.
				holder.expDateText.setText("期满日期：" + sign.getExpTime().substring(0, 10));
			} else if (!TextUtils.isEmpty(sign.getConfirmTime()) && sign.getConfirmTime().length() >= 10) {
				// Without an expiry time, the first four characters of the confirm time are parsed
				// as a year and incremented by one, and characters four to ten are appended
				// unchanged.
				String year = sign.getConfirmTime().substring(0, 4);
				String date = sign.getConfirmTime().substring(4, 10);
				String calcExpTime = String.valueOf(Integer.valueOf(year) + 1) + date;
				holder.expDateText.setText("期满日期：" + calcExpTime);
			} else {
				holder.expDateText.setText("期满日期：");
			}
			if (sign.getSignedServicePkgList() != null && !sign.getSignedServicePkgList().isEmpty()) {
				holder.servicePkgLayout.setVisibility(View.VISIBLE);
			} else {
				holder.servicePkgLayout.setVisibility(View.GONE);
			}
			// Listeners are set again on every bind because recycled views still carry the
			// previous row's sign.
			holder.servicePkgLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openServicePkgList(sign);
				}
			});
			holder.renewButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityUtils.startRenewContractPatientActivity(mActivity, sign.getSignedId(), sign.getaUserId(),
							sign.getSignedServicePkgList(), sign.getSignedTagList());
				}
			});
			holder.notRenewButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Declining asks for confirmation first; the server request is sent only from
					// the confirm button.
					CustomAlertDialog.showConfirmDialog(mActivity, "提示", "是否确定不与该患者续签？", new OnClickListener() {
						@Override
						public void onClick(View v) {
							loadingDialog.show();
							BusinessLogic.notRenewContract(sign.getSignedId(), new ResultCallback() {
								@Override
								public void onSuccess(Object object) {
									onDeleteSuccess((JSONObject) object);
								}

								private void onDeleteSuccess(JSONObject data) {
									loadingDialog.dismiss();
									CustomAlertDialog.dismissAll();
									// Removes the row from the adapter and the unfiltered list only
									// after the server accepts the not-renew request. On failure the
									// row stays and the error is shown.
									adapter.getData().remove(sign);
									// Walks backwards so removing an element does not shift the
									// entries still to be checked.
									for (int i = allSigns.size() - 1; i >= 0; i--) {
										if (allSigns.get(i).getSignedId().equals(sign.getSignedId())) {
											allSigns.remove(i);
										}
									}
									adapter.notifyDataSetChanged();
								}

								@Override
								public void onFail(int errcode, String errmsg) {
									loadingDialog.dismiss();
									ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errmsg) ? "发送失败，请稍后再试" : errmsg);
								}
							});
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							CustomAlertDialog.dismissAll();
						}
					});
				}
			});
			holder.topInfoView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityUtils.startFriendInfoDetailActivity(mActivity, sign.getaUserId(), AccountType.USER.ordinal(), 0);
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's child views so recycled rows skip the lookups.
		 */
		public class PatientViewHolder {
			private RelativeLayout servicePkgLayout;
			private TextView servicePkgNameText;
			private SimpleDraweeView headImage;
			private TextView nameText;
			private TextView sexText;
			private TextView ageText;
			private TextView expDateText;
			private TextView renewButton;
			private TextView notRenewButton;
			private View topInfoView;

			public PatientViewHolder(View rootView) {
				servicePkgLayout = (RelativeLayout) rootView.findViewById(R.id.ll_sign_service_pkg_info);
				topInfoView = rootView.findViewById(R.id.rl_exp_contract_patient_top_info);
				servicePkgNameText = (TextView) rootView.findViewById(R.id.tv_sign_service_pkg_name);
				headImage = (SimpleDraweeView) rootView.findViewById(R.id.iv_head_img);
				nameText = (TextView) rootView.findViewById(R.id.tv_name);
				sexText = (TextView) rootView.findViewById(R.id.tv_sex);
				ageText = (TextView) rootView.findViewById(R.id.tv_age);
				expDateText = (TextView) rootView.findViewById(R.id.tv_exp_contract_patient_date);
				renewButton = (TextView) rootView.findViewById(R.id.tv_exp_contract_patient_renew);
				notRenewButton = (TextView) rootView.findViewById(R.id.tv_exp_contract_patient_not_renew);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		new FinishActivityHelper(mActivity).unregister();
	}
}
