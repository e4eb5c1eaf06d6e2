/*
 * Shows the doctors linked to patients that match a name search, with at most one checkbox ticked
 * at a time. loadRecommendDoctors searches for patients and turns them into account ids. It draws
 * cached doctor details at once and redraws when details arrive from the server. Each row keeps
 * its holder as the row tag and its DocDetailInfo as the checkbox tag, and the selection code
 * reads both back. Ticking a doctor first asks the server for permission, and the listener then
 * gets the final state.
 */
package com.oblerio.yixin.chat.trace;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.PatientInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 复诊随访推荐医生
 */
public class RecommendDoctorHelper implements View.OnClickListener {

	private Activity activity;
	private View rootView;
	/**
	 * Rows for the current list; every child must carry a DoctorItemHolder tag, as showDoctors
	 * sets.
	 */
	LinearLayout container;
	private OnDoctorCheckedListener listener;

	public RecommendDoctorHelper(Activity activity,
			OnDoctorCheckedListener onDoctorCheckedListener) {
		this.activity = activity;
		this.listener = onDoctorCheckedListener;
		initViews();
	}

	protected void initViews() {
		rootView = findView(R.id.activity_create_down_trace_recommend_root);
		container = (LinearLayout) findView(R.id.activity_create_down_trace_recommend_container);
	}

	private View findView(int id) {
		return activity.findViewById(id);
	}

	public void setRootVisibility(int visibility) {
		rootView.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * An empty name clears every tick instead of searching; setChecked does not fire the checkbox
	 * click listener, so the listener is not told.
	 */
	public void loadRecommendDoctors(String name) {
		if (!TextUtils.isEmpty(name)) {
			loadPatients(name);
		} else {
			for (int i = 0; i < container.getChildCount(); i++) {
				View childView = container.getChildAt(i);
				DoctorItemHolder doctorItemHolder = (DoctorItemHolder) childView
						.getTag();
				doctorItemHolder.checkBox.setChecked(false);
			}
		}
	}

	/**
	 * Ticks only the row whose doctor account id equals accountId and unticks the rest; an id with
	 * no matching row clears all.
	 */
	public void setCheckedDoctor(String accountId) {
		for (int i = 0; i < container.getChildCount(); i++) {
			View childView = container.getChildAt(i);
			DoctorItemHolder doctorItemHolder = (DoctorItemHolder) childView
					.getTag();
			String docInfoID = ((DocDetailInfo) doctorItemHolder.checkBox.getTag())
					.getBasicInfo().getAccountId();
			doctorItemHolder.checkBox.setChecked(docInfoID.equals(accountId));
		}
	}

	/**
	 * Holds one row's views; bind fills them, links the avatar to the doctor's profile and wires
	 * the checkbox to the selection logic.
	 */
	private class DoctorItemHolder {

		private SimpleDraweeView headImageView;
		private TextView nameView;
		private TextView hospitalView;
		private TextView departmentView;
		private CheckBox checkBox;

		public DoctorItemHolder(View view) {
			headImageView = (SimpleDraweeView) view
					.findViewById(R.id.create_down_trace_recommend_list_item_head_image);
			nameView = (TextView) view
					.findViewById(R.id.create_down_trace_recommend_list_item_name);
			hospitalView = (TextView) view
					.findViewById(R.id.create_down_trace_recommend_list_item_hospital);
			departmentView = (TextView) view
					.findViewById(R.id.create_down_trace_recommend_list_item_department);
			checkBox = (CheckBox) view
					.findViewById(R.id.create_down_trace_recommend_list_item_checkbox);
		}

		public void bind(final DocDetailInfo docDetailInfo) {

			headImageView.setImageURI(ChatMessageUtils
					.toFullImageUrl(docDetailInfo.getBasicInfo()
							.getAccountImage()));
			headImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ActivityUtils.startFriendInfoDetailActivity(
							RecommendDoctorHelper.this.activity, docDetailInfo
									.getBasicInfo().getAccountId(),
							docDetailInfo.getBasicInfo().getAccountType(),
							0);
				}

			});
			nameView.setText(docDetailInfo.getName());
			hospitalView.setText(docDetailInfo.getHospitalNameForDoc());
			departmentView.setText(docDetailInfo.getDepartmentNameForDoc());
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The checkbox tag, set at the end of bind, identifies the doctor at click
					// time.
					String selectDocId = ((DocDetailInfo) view.getTag())
							.getBasicInfo().getAccountId();
					// Unticks every other row so that at most one doctor stays ticked.
					for (int i = 0; i < container.getChildCount(); i++) {
						View childView = container.getChildAt(i);
						DoctorItemHolder doctorItemHolder = (DoctorItemHolder) childView
								.getTag();
						String docInfoID = ((DocDetailInfo) doctorItemHolder.checkBox
								.getTag()).getBasicInfo().getAccountId();
						if (!docInfoID.equals(selectDocId)) {
							doctorItemHolder.checkBox.setChecked(false);
						}
					}
					if (checkBox.isChecked()) {
						final DocDetailInfo doctor = (DocDetailInfo) view
								.getTag();
						// A tick is confirmed by the server, so the listener hears of it only
						// after the reply.
						BusinessLogic.permitDownTraceTo(doctor
								.getBasicInfo().getAccountId(), "",
								new ResultCallback() {

									@Override
									public void onSuccess(Object o) {
										JSONObject object = (JSONObject) o;
										handleResult(object);
									}

									public void handleResult(
											JSONObject object) {
										// With permitFlag 0, the server's prompt is shown and the
										// tick is undone before the listener is called, so it
										// receives false.
										if (object.optInt("permitFlag") == 0) {
											String promptmsg = object
													.optString("prompt");
											ToastUtils.showBottom(
													activity,
													""
															+ promptmsg);
											checkBox.setChecked(false);
										}

										if (listener != null) {
											listener.onDoctorChecked(
													doctor, checkBox.isChecked());
										}
									}

									@Override
									public void onFail(
											int code,
											String message) {
										// On failure only the message is shown; the box stays
										// ticked and the listener is not called.
										ToastUtils.showBottom(activity, ""
												+ message);
									}
								});
					} else {
						// Unticking needs no server check and is passed on at once.
						if (listener != null) {
							listener.onDoctorChecked(
									(DocDetailInfo) view.getTag(),
									checkBox.isChecked());
						}
					}
				}
			});
			// 将docDetailInfo存到checkBox的tag里面，方便使用
			checkBox.setTag(docDetailInfo);
		}
	}

	/**
	 * Called only from the checkbox click path; changes made by loadRecommendDoctors and
	 * setCheckedDoctor do not reach it.
	 */
	public interface OnDoctorCheckedListener {
		// 将医生传递到外面，供其他调用；将checkbox的状态传入，供其他使用
		void onDoctorChecked(DocDetailInfo doctor, boolean isChecked);
	}

	/**
	 * A null or empty list hides the section and leaves the old rows in place; otherwise the rows
	 * are rebuilt in list order, which drops any current tick.
	 */
	private void showDoctors(List<DocDetailInfo> docDetailInfos) {
		if (docDetailInfos == null || docDetailInfos.isEmpty()) {
			setRootVisibility(View.GONE);
			return;
		} else {
			setRootVisibility(View.VISIBLE);
		}

		LayoutInflater inflater = LayoutInflater.from(activity);
		View item = null;
		DoctorItemHolder doctorItemHolder = null;
		container.removeAllViews();
		for (int i = 0; i < docDetailInfos.size(); i++) {
			item = inflater
					.inflate(
							R.layout.view_create_down_trace_down_recommend_doctor_item,
							null);
			doctorItemHolder = new DoctorItemHolder(item);
			doctorItemHolder.bind(docDetailInfos.get(i));
			// The selection loops cast each child's tag to DoctorItemHolder, so it must be set
			// here.
			item.setTag(doctorItemHolder);
			container.addView(item);
		}
	}

	/**
	 * Search failures and empty results leave the current list unchanged.
	 */
	private void loadPatients(String keyword) {
		BusinessLogic.loadPatientList(keyword, false, new ResultCallback() {

			@Override
			public void onSuccess(Object o) {

				handlePatientList((List<PatientInfo>) o);
			}

			public void handlePatientList(List<PatientInfo> patientInfos) {
				if (patientInfos == null || patientInfos.isEmpty()) {
					return;
				}

				String[] acctIds = collectAccountIds(patientInfos);

				// Cached details are drawn first so the list shows at once; fetchDoctors redraws
				// it later from the server reply.
				showLocalDoctors(acctIds);

				fetchDoctors(acctIds);
			}

			@Override
			public void onFail(int code, String message) {

			}

		});
	}

	/**
	 * Keeps first-seen order and drops duplicates and the signed-in account's id; for example,
	 * patients A, self, A, B give [A, B].
	 */
	private String[] collectAccountIds(List<PatientInfo> patientInfos) {
		List<String> accountIdList = new ArrayList<String>();
		for (PatientInfo patient : patientInfos) {
			String accountId = patient.getAccountId();
			if (patient != null
					&& !accountId.equals(SessionStore.getAccountId(activity))
					&& !accountIdList.contains(accountId)) {
				accountIdList.add(patient.getAccountId());
			}
		}
		return (String[]) accountIdList.toArray(new String[0]);
	}

	/**
	 * Skips ids with no cached entry and keeps the ids' order; if nothing is cached, showDoctors
	 * gets an empty list and hides the section.
	 */
	private void showLocalDoctors(String[] accountIds) {
		Map<String, DocDetailInfo> docDetailInfoMap = BusinessLogic
				.getDocDetailInfosFromLocal(accountIds);
		List<DocDetailInfo> infos = new ArrayList<DocDetailInfo>();
		if (docDetailInfoMap != null) {
			for (int i = 0; i < accountIds.length; i++) {
				DocDetailInfo docDetailInfo = docDetailInfoMap
						.get(accountIds[i]);
				if (docDetailInfo == null) {
					continue;
				}
				if (!infos.contains(docDetailInfo)) {
					infos.add(docDetailInfo);
				}
			}
		}
		showDoctors(infos);
	}

	/**
	 * A null map from the server leaves the cached list on screen; otherwise doctors are shown in
	 * accountIds order, and an empty result hides the section.
	 */
	private void fetchDoctors(final String[] accountIds) {
		if (accountIds == null || accountIds.length == 0) {
			return;
		}
		BusinessLogic.fetchDocDetailInfos(accountIds, new ResultCallback() {

			@Override
			public void onSuccess(Object o) {

				handleDoctorMap((Map<String, DocDetailInfo>) o);
			}

			@SuppressWarnings("unchecked")
			public void handleDoctorMap(Map<String, DocDetailInfo> docDetailInfoMap) {
				List<DocDetailInfo> list = new ArrayList<DocDetailInfo>();
				if (docDetailInfoMap != null) {
					for (String id : accountIds) {
						DocDetailInfo detailInfo = docDetailInfoMap.get(id);
						if (detailInfo != null) {
							list.add(detailInfo);
						}
					}

					showDoctors(list);
				}
			}

			@Override
			public void onFail(int code, String message) {

			}
		});
	}

}
