/*
 * Drives the recovery-plan and ICD-10 setting rows on several screens, choosing behaviour by the
 * host activity's class name. The constructor reads the chat room named by the intent's channelId,
 * then wires up the rows. Tapping the plan row opens a plan picker, detail or creation screen with
 * request code 102 or 103, and the host passes the result back to handleActivityResult. The chosen
 * plan is held in a field, while the ICD-10 selection is stored as the ICD-10 row's tag. Disabling
 * a row locks it.
 */
package com.oblerio.yixin.chat.trace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.RecoveryPlan;
import com.oblerio.yixin.recoveryplan.CarePlanDetailActivity;
import com.oblerio.yixin.recoveryplan.CreateCarePlanActivity;
import com.oblerio.yixin.recoveryplan.DownTraceRecoveryPlanDetailActivity;
import com.oblerio.yixin.recoveryplan.RecoveryPlanActivity;

import java.util.ArrayList;
import java.util.List;

public class RecoveryPlanHelper extends AccountInputBase {

	private View rootView;
	private SettingItem planItem;
	private SettingItem icd10Item;

	/**
	 * Filled in by readChannelInfo; they stay null or 0 when no matching chat room is found and
	 * are then passed on that way.
	 */
	private String sessionId;
	private long createTime;
	private String creator;

	public RecoveryPlanHelper(Activity activity) {
		super(activity);

		readChannelInfo(activity);
		initViews();
	}

	/**
	 * The role and search hooks required by AccountInputBase get empty strings and -1 here.
	 */
	@Override
	protected String getSelfErrorMessage() {
		return "";
	}

	@Override
	protected String getRoleName() {
		return "";
	}

	@Override
	protected String getRolePrefix() {
		return "";
	}

	@Override
	protected int getIconResId() {
		return -1;
	}

	@Override
	protected String getSearchLabel() {
		return "";
	}

	/**
	 * Leaves sessionId, createTime and creator unset when there is no intent, no channelId or no
	 * matching chat room.
	 */
	private void readChannelInfo(Activity activity) {
		if (activity.getIntent() == null) {
			return;
		}

		String channel = activity.getIntent().getStringExtra("channelId");
		if (!TextUtils.isEmpty(channel)) {
			ChatRoom chatRoom = BusinessLogic.getChatRoom(channel);
			if (chatRoom != null) {
				createTime = chatRoom.getCreateTime();
				sessionId = channel;
				creator = chatRoom.getCreator();

			}
		}
	}

	private View findView(int id) {
		return activity.findViewById(id);
	}

	private void initViews() {
		rootView = findView(R.id.recovery_plan_item_root);
		planItem = (SettingItem) findView(R.id.recovery_plan_item);
		icd10Item = ((SettingItem) findView(R.id.recovery_plan_icd10_item));
		// The care-helper creation screen has no diagnosis row; every other host shows the ICD-10
		// row with an arrow.
		if (activity.getClass().getName()
				.equals("com.oblerio.yixin.chat.care.CreateCareHelperActivity")) {
			// 隐藏诊断
			planItem.setLeftText("");
			icd10Item.setVisibility(View.GONE);
		} else {
			planItem.setLeftText("");
			findView(R.id.recovery_plan_icd10_root).setVisibility(View.VISIBLE);
			icd10Item.setRightArrow(true);
			icd10Item.setLeftText("");
			icd10Item
			        .setOnClickListener(new android.view.View.OnClickListener() {

				        @Override
				        public void onClick(View v) {
					        if (isIcd10Locked()) {
						        return;
					        }
					        // Only the down-trace step-two screen opens the ICD-10 picker, passing
					        // the current selection from the row tag so it starts pre-selected;
					        // the tag must be an ArrayList for the cast.
					        if (activity
					                .getClass()
					                .getName()
					                .equals("com.oblerio.yixin.chat.trace.CreateDownTraceStepTwoActivity")) {
						        List<String> selectedList = (List<String>) icd10Item
						                .getTag();
						        Bundle bundle = new Bundle();
						        if (selectedList != null) {
							        bundle.putStringArrayList("selectedItems",
							                (ArrayList<String>) selectedList);
						        }
						        ActivityUtils.startSelectICD10Activity(
						                activity, bundle);
					        }
				        }
			        });
		}
		planItem.setRightArrow(true);
		planItem.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The branches below depend on the host class and, on the consult detail screen,
				// on the session type; any other combination does nothing.
				if (isPlanLocked()) {
					return;
				}
				if (activity
				        .getClass()
				        .getName()
				        .equals("com.oblerio.yixin.chat.trace.CreateDownTraceStepTwoActivity")) {
					// A user-type account with no plan cannot open the picker; other accounts open
					// it with the current time as the trace creation time.
					if (AccountType.isUser() && plan == null) {
						return;
					}
					Intent intent = new Intent(activity,
					        RecoveryPlanActivity.class);
					intent.putExtra("from_which_entry_activity",
					        "from_down_trace_activity");
					intent.putExtra("down_trace_createtime",
					        System.currentTimeMillis());
					if (plan != null) {
						intent.putExtra("selected_planId", plan.getId().intValue());
					}
					activity.startActivityForResult(intent,
					        102);
				} else if (activity
				        .getClass()
				        .getName()
				        .equals("com.oblerio.yixin.chat.peer.PeerConsultDetailActivity")
				        && ChatRoomType.isDownTrace(sessionId)) {
					// An existing plan opens its detail screen with request 103; a missing one
					// opens the picker with the chat room's creation time and request 102.
					if (AccountType.isUser() && plan == null) {
						return;
					}
					if (plan != null) {
						Intent intent = new Intent(activity,
						        DownTraceRecoveryPlanDetailActivity.class);
						intent.putExtra("plan", plan);
						intent.putExtra("plan_sessionid", sessionId);
						intent.putExtra("plan_createtime", createTime);
						activity.startActivityForResult(intent,
						        103);
					} else {
						Intent intent = new Intent(activity,
						        RecoveryPlanActivity.class);
						intent.putExtra("from_which_entry_activity",
						        "from_down_trace_activity");
						intent.putExtra("down_trace_createtime", createTime);
						if (plan != null) {
							intent.putExtra("selected_planId", plan.getId().intValue());
						}
						activity.startActivityForResult(intent,
						        102);
					}
				} else if (activity
				        .getClass()
				        .getName()
				        .equals("com.oblerio.yixin.chat.peer.PeerConsultDetailActivity")
				        && ChatRoomType.isCareHelper(sessionId)) {

					// Care-helper sessions show the plan detail, including the creator, when a
					// plan exists, and the creation screen otherwise.
					if (plan != null) {
						Intent intent = new Intent(activity,
						        CarePlanDetailActivity.class);
						intent.putExtra("plan", plan);
						intent.putExtra("plan_sessionid", sessionId);
						intent.putExtra("plan_createtime", createTime);
						intent.putExtra("plan_creator", creator);
						activity.startActivityForResult(intent,
						        103);
					} else {
						Intent intent = new Intent(activity,
						        CreateCarePlanActivity.class);
						activity.startActivityForResult(intent,
						        102);
					}
				} else if (activity
				        .getClass()
				        .getName()
				        .equals("com.oblerio.yixin.chat.care.CreateCareHelperActivity")) {
					// On the care-helper creation screen the existing plan, if any, is passed to
					// CreateCarePlanActivity.
					if (plan != null) {
						Intent intent = new Intent(activity,
						        CreateCarePlanActivity.class);
						intent.putExtra("plan", plan);
						activity.startActivityForResult(intent,
						        102);
					} else {
						Intent intent = new Intent(activity,
						        CreateCarePlanActivity.class);
						activity.startActivityForResult(intent,
						        102);
					}
				}
			}
		});
	}

	public void setPlanLeftText(String leftText) {
		planItem.setLeftText(leftText);
	}

	public void setRootVisibility(int visibility) {
		rootView.setVisibility(visibility);
	}

	/**
	 * Request 102 replaces the plan with the returned one and returns true; request 103 only
	 * updates the plan name shown and returns false, as any other result does.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
	        Intent data) {
		if (requestCode == 102
		        && resultCode == Activity.RESULT_OK && data != null) {
			setPlan((RecoveryPlan) data.getSerializableExtra("plan"));
			return true;
		} else if (requestCode == 103
		        && resultCode == Activity.RESULT_OK && data != null) {
			planItem.setRightText(data.getStringExtra("recoveryplanname"));
		}
		return false;
	}

	private RecoveryPlan plan;

	public RecoveryPlan getPlan() {
		return plan;
	}

	public void setPlan(RecoveryPlan plan) {
		this.plan = plan;
		// A null plan clears the label.
		planItem.setRightText(plan == null ? "" : plan.getName());
	}

	/**
	 * Also removes the arrow, so the row shows plain text.
	 */
	public void setPlanRightText(String rightText) {
		planItem.setRightText(rightText);
		planItem.setRightArrow(false);
	}

	public void enablePlanItem() {
		planItem.setEnabled(true);
	}

	public void disablePlanItem() {
		planItem.setEnabled(false);
	}

	public void enableIcd10Item() {
		icd10Item.setEnabled(true);
	}

	public void disableIcd10Item() {
		icd10Item.setEnabled(false);
	}

	/**
	 * Locked means disabled; both click handlers return at once while their row is locked.
	 */
	public boolean isPlanLocked() {
		return !planItem.isEnabled();
	}

	public boolean isIcd10Locked() {
		return !icd10Item.isEnabled();
	}

	/**
	 * Each entry is "code,name"; the row shows the names joined by ';' and keeps the list as its
	 * tag. Example: "X1,Alpha" and "Y2,Beta" display "Alpha;Beta". An entry without a comma throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setIcd10Codes(List<String> selectedIcd10) {
		final StringBuilder nameBuilder = new StringBuilder();
		for (int i = 0; i < selectedIcd10.size(); i++) {
			nameBuilder.append(selectedIcd10.get(i).split(",")[1]);
			if (i != selectedIcd10.size() - 1) {
				nameBuilder.append(";");
			}
		}
		icd10Item.setRightText(nameBuilder.toString());
		icd10Item.setTag(selectedIcd10);
	}

	/**
	 * Joins the code parts of the tagged entries with ','; the example above gives "X1,Y2". With
	 * no tag the result is an empty string.
	 */
	public String getIcd10Codes() {
		final List<String> selectedIcd10 = (ArrayList<String>) icd10Item.getTag();
		if (selectedIcd10 != null) {
			final StringBuilder codeBuilder = new StringBuilder();
			for (int i = 0; i < selectedIcd10.size(); i++) {
				codeBuilder.append(selectedIcd10.get(i).split(",")[0]);
				if (i != selectedIcd10.size() - 1) {
					codeBuilder.append(",");
				}
			}
			return codeBuilder.toString();
		}
		return "";
	}
}
