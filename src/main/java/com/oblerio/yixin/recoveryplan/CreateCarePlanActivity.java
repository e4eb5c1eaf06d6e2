/*
 * Builds a care plan from two lists of reminders: daily ones, keyed by minute of the day, and
 * one-off ones, keyed by a minute value parsed from a date and a time. The plan and its start date
 * come from the launching intent, and each list is shown through its own adapter. The toolbar add
 * button, the inherited edit and delete hooks and the time-picker dialog all change the adapters'
 * backing lists directly. Saving checks the name, merges both lists into the plan and returns it
 * as the activity result under the "plan" extra.
 */
package com.oblerio.yixin.recoveryplan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.chat.contact.SelectNumDateTimeDialog;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.CarePlanItemAlertName;
import com.oblerio.yixin.core.model.RecoveryPlan;
import com.oblerio.yixin.core.model.RecoveryPlanItem;
import com.oblerio.yixin.core.model.RecoveryPlanItemAlertType;
import com.oblerio.yixin.core.model.RecoveryPlanItemDelayType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CreateCarePlanActivity extends AbsCarePlanDetailActivity {
	/**
	 * Created once in initListViewsAndHeaders; at save time their getData lists are what ends up
	 * in the plan.
	 */
	private EveryDayItemAdapter everyDayAdapter = null;
	private OnTimeItemAdapter onTimeAdapter = null;
	/**
	 * Seed lists, filled only when no plan arrives through the intent.
	 */
	private List<RecoveryPlanItem> everyDayItems = new ArrayList<RecoveryPlanItem>();
	private List<RecoveryPlanItem> onTimeItems = new ArrayList<RecoveryPlanItem>();
	private String createTime = null;
	/**
	 * readPlanCreator overwrites this with the intent extra, which may be null; initViews then
	 * replaces a null with a fresh plan.
	 */
	private RecoveryPlan plan = new RecoveryPlan();



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initProgressDialog();
		// Must run before initViews, because the adapters are built from the plan read here.
		readPlanCreator();
		initViews();
	}

	@Override
	protected void initProgressDialog() {
		super.initProgressDialog();
		progressView.setTitle("创建护理计划");
		progressView.setBackButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.hideKeyboard(v);
				onBackPressed();
			}
		});
		progressView.setLeftLayoutVisibility(View.VISIBLE);
		progressView.setRightIcon(getResources().getDrawable(R.drawable.ic_activity_contact_add));
		progressView.setImageButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With isNew true, the add path never reads delayType, position or itemId, so the
				// -1 values only fill the signature.
				onEditItem(true,-1,-1,-1);
			}
		});
	}


	@Override
	protected void readPlanCreator() {
		if (getIntent() != null){
			// Leaves plan null when the extra is absent.
			plan = (RecoveryPlan) getIntent().getSerializableExtra("plan");
			long time = getIntent().getLongExtra("plan_createtime", 0);
			// Zero means no creation time was passed, so the start date falls back to today's date
			// string.
			if(time!=0){
				createTime = DateUtils.formatDay(time);
			}else{
				createTime = DateUtils.getToday();
			}
		}
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		initListViewsAndHeaders();
		bottomButtonText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.hideKeyboard(v);
				if(validateInput()){
					savePlan();
				}
			}
		});
		
		planNameEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				planNameEdit.setCursorVisible(true);
			}
		});
		bottomButtonLayout.setVisibility(View.VISIBLE);
		bottomButtonText.setText("保存");
		noEditNameLayout.setVisibility(View.GONE);
		editNameLayout.setVisibility(View.VISIBLE);
		
		// Prefills the name and puts the cursor after its last character.
		if(plan != null && !TextUtils.isEmpty(plan.getName())){
			planNameEdit.setText(plan.getName());
			planNameEdit.setSelection(plan.getName().length());
		}
		
		startTimeText.setText(DateUtils.stripLeadingZeros(createTime));
		// A new plan gets one default item in each list from the inherited helpers, sorted into
		// the adapters by refreshItems.
		if (plan==null) {
			plan = new RecoveryPlan();
			everyDayItems.add(createTimedMedicineItem());
			onTimeItems.add(createTurnOverItem());
			refreshItems(everyDayItems,onTimeItems);
		}
	}

	private void savePlan() {
		String name = planNameEdit.getText().toString();
		// The daily list is copied so that appending the one-off items does not grow the adapter's
		// own list. The one-off list is only read, so it is used as is.
		List<RecoveryPlanItem> everyDayItemList = new ArrayList<RecoveryPlanItem>(everyDayAdapter.getData());
		List<RecoveryPlanItem> onTimeItemList = onTimeAdapter.getData();
		plan.setName(name);
		everyDayItemList.addAll(onTimeItemList);
		// Daily items come first, then one-off items, each in the order its adapter holds.
		plan.setDefaultItemList(everyDayItemList);
		// The result is the launching intent with its "plan" extra overwritten.
		setResult(Activity.RESULT_OK, getIntent().putExtra("plan", plan));
		finish();
	}

	private boolean validateInput() {
		if (TextUtils.isEmpty(planNameEdit.getText().toString())) {
			ToastUtils.showBottom(mActivity, "请填写护理计划名称");
			return false;
		}
		List<RecoveryPlanItem> everyDayItemList = everyDayAdapter.getData();
		List<RecoveryPlanItem> onTimeItemList = onTimeAdapter.getData();
		// Rejects only when both lists are null or empty; a single item in either list is enough.
		if ((everyDayItemList==null||everyDayItemList.isEmpty())&&(onTimeItemList==null||onTimeItemList.isEmpty())) {
			ToastUtils.showBottom(mActivity, "请至少创建一个护理提醒");
			return false;
		}
		return true;
	}



	protected void initListViewsAndHeaders() {
		// Headers and footers are added as non-selectable and before setAdapter, which older
		// ListView versions require.
		dailyItemListView.addHeaderView(headerView, null, false);
		((TextView)headerView.findViewById(R.id.tv_recovery_plan_item_header_name)).setText("每天提醒");
		dailyItemListView.addFooterView(bottomWithoutAddView, null, false);
		fixedTimeListView.addHeaderView(headerViewSecond, null, false);
		((TextView)headerViewSecond.findViewById(R.id.tv_recovery_plan_item_header_name)).setText("单次提醒");
		fixedTimeListView.addFooterView(bottomWithoutAddSecondView, null, false);
		
		// The null checks keep existing adapters, so each list is filtered from the plan only
		// once.
		if (everyDayAdapter == null) {
			everyDayAdapter = new EveryDayItemAdapter(mActivity, 
					filterItemsByDelayType(plan, RecoveryPlanItemDelayType.DELAY_TYPE_EVERYDAY));
		}
		dailyItemListView.setAdapter(everyDayAdapter);
		if (onTimeAdapter == null) {
			onTimeAdapter = new OnTimeItemAdapter(mActivity, 
					filterItemsByDelayType(plan, RecoveryPlanItemDelayType.DELAY_TYPE_MINUTE));
		}
		fixedTimeListView.setAdapter(onTimeAdapter);
	}
	
	
	/**
	 * 刷新 everyday items 和 onTime items
	 */
	private void refreshItems(List<RecoveryPlanItem> everyDayItemList, List<RecoveryPlanItem> onTimeItemList) {
		// Both adapter lists are cleared first, so the call replaces their contents rather than
		// appending.
		if (everyDayItemList == null && onTimeItemList == null) {
			return;
		}
		everyDayAdapter.getData().clear();
		onTimeAdapter.getData().clear();
		Collections.sort(everyDayItemList, itemComparator);
		Collections.sort(onTimeItemList, itemComparator);
		everyDayAdapter.addAll(everyDayItemList);
		onTimeAdapter.addAll(onTimeItemList);
	}
	
	@Override
	protected void onEditItem(
			final boolean isNew,
			final int delayType,
			final int position,
			int itemId){
		// The dialog offers two alert names, one-off and daily; the chosen name decides which list
		// gets the item.
		String[] itemNameList = {CarePlanItemAlertName.ALERT_NAME_ONTTIME.getName(), CarePlanItemAlertName.ALERT_NAME_EVERYDAY.getName()};
		SelectNumDateTimeDialog timeDialog = new SelectNumDateTimeDialog(mActivity, 
				itemNameList,
				true,new SelectNumDateTimeDialog.OnDateTimeSelectedListener() {
			@Override
			public void onSelected(String alertName,String date, String time, String hours) {
				// An empty time leaves both lists unchanged and only shows a toast.
				if (TextUtils.isEmpty(time)) {
					ToastUtils.showBottom(mActivity, "请选择时间");
					return;
				}
				if (isNew) {
					addAlertItem(alertName,date,time,hours);
				}else {
					replaceAlertItem(position, delayType, alertName,date, time, hours);
				}
					
			}

			@Override
			public void onSelected(SelectNumDateTimeDialog dialog, String alertName, String date, String time) {
				// Fires when the alert name is switched; daily reminders need only a time of day,
				// so the date picker is hidden for them.
				if (CarePlanItemAlertName.getAlertTypeByName(alertName) == CarePlanItemAlertName.ALERT_NAME_EVERYDAY) {
					dialog.datePicker.setVisibility(View.GONE);
				}else{
					dialog.datePicker.setVisibility(View.VISIBLE);
				}
				
			}
		});
		timeDialog.show();
		timeDialog.setOkButtonText("确定");
	}

	private void replaceAlertItem(final int position, final int delayType,
			String alertName,String dateSecond, String timeSecond, String contentText) {
		
		// Editing means remove then add. The old entry is removed from the list that delayType
		// names, at index position. The new item goes into the list that matches the chosen alert
		// name, so an edit can move a reminder from one list to the other.
		if (delayType == RecoveryPlanItemDelayType.DELAY_TYPE_EVERYDAY.getValue()) {
			everyDayAdapter.getData().remove(position);
			everyDayAdapter.notifyDataSetChanged();
		}else if (delayType == RecoveryPlanItemDelayType.DELAY_TYPE_MINUTE.getValue()) {
			onTimeAdapter.getData().remove(position);
			onTimeAdapter.notifyDataSetChanged();
		}
		RecoveryPlanItem item = new RecoveryPlanItem();
		if (CarePlanItemAlertName.getAlertTypeByName(alertName) == CarePlanItemAlertName.ALERT_NAME_EVERYDAY) {
			item.setAlertContent(contentText);
			item.setAlertType(RecoveryPlanItemAlertType.ALERT_TYPE_CARE_REMIND.getValue());
			
			if (!TextUtils.isEmpty(timeSecond)) {
				if (timeSecond.split(":").length>=2) {
					String hour = timeSecond.split(":")[0];
					String minutes = timeSecond.split(":")[1];
					// Daily delay is minutes after midnight: "08:30" gives 8 * 60 + 30 = 510.
					// Without a colon, the delay count and type stay unset but the item is still
					// added.
					item.setDelayCount(Integer.valueOf(hour) * 60 + Integer.valueOf(minutes));
					item.setDelayType(RecoveryPlanItemDelayType.DELAY_TYPE_EVERYDAY.getValue());
				}
			}
			everyDayAdapter.add(item);
			// Re-sorting after the add keeps the list in itemComparator order, so the new item may
			// not end up last.
			Collections.sort(everyDayAdapter.getData(), itemComparator);
			everyDayAdapter.notifyDataSetChanged();
		}else if(CarePlanItemAlertName.getAlertTypeByName(alertName) == CarePlanItemAlertName.ALERT_NAME_ONTTIME){
			item.setAlertContent(contentText);
			item.setAlertType(RecoveryPlanItemAlertType.ALERT_TYPE_CARE_REMIND.getValue());
			// A one-off delay is whatever DateUtils.parseMinutes returns for the date and time
			// joined by a space.
			item.setDelayCount(DateUtils.parseMinutes(dateSecond+" "+timeSecond));
			item.setDelayType(RecoveryPlanItemDelayType.DELAY_TYPE_MINUTE.getValue());
			onTimeAdapter.add(item);
			Collections.sort(onTimeAdapter.getData(), itemComparator);
			onTimeAdapter.notifyDataSetChanged();
		}
		
	}

	private void addAlertItem(String alertName,String dateSecond,
			String timeSecond, String contentText) {
		RecoveryPlanItem item = new RecoveryPlanItem();
		item.setAlertType(RecoveryPlanItemAlertType.ALERT_TYPE_CARE_REMIND.getValue());
		item.setAlertContent(contentText);
		// New items get the care-remind type and the dialog's hours string as content before the
		// list is chosen; an alert name matching neither branch adds nothing.
		if (CarePlanItemAlertName.getAlertTypeByName(alertName) == CarePlanItemAlertName.ALERT_NAME_EVERYDAY) {
			
			if (!TextUtils.isEmpty(timeSecond)) {
				if (timeSecond.split(":").length>=2) {
					String hour  = timeSecond.split(":")[0];
					String minutes = timeSecond.split(":")[1];
					item.setDelayCount(Integer.valueOf(hour) * 60 + Integer.valueOf(minutes));
					item.setDelayType(RecoveryPlanItemDelayType.DELAY_TYPE_EVERYDAY.getValue());
				}
			}
			everyDayAdapter.getData().add(item);
			Collections.sort(everyDayAdapter.getData(), itemComparator);
			everyDayAdapter.notifyDataSetChanged();
			
		}else if(CarePlanItemAlertName.getAlertTypeByName(alertName) == CarePlanItemAlertName.ALERT_NAME_ONTTIME){
			item.setDelayCount(DateUtils.parseMinutes(dateSecond+" "+timeSecond));
			item.setDelayType(RecoveryPlanItemDelayType.DELAY_TYPE_MINUTE.getValue());
			onTimeAdapter.getData().add(item);
			Collections.sort(onTimeAdapter.getData(), itemComparator);
			onTimeAdapter.notifyDataSetChanged();
		}
		
		// Runs after every add, whichever list received the item.
		scrollToBottom();
	}
	

	/**
	 * 删除
	 */
	@Override
	protected void onDeleteItem(final int delayType, final int position) {
		// Removal happens only in the confirm callback; the cancel button gets no listener.
		CustomAlertDialog.showConfirmDialog(mActivity, "提示",
				"确定删除该提醒？", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// delayType picks the list and position indexes into that list's data; any
						// other delayType removes nothing.
						if (delayType == RecoveryPlanItemDelayType.DELAY_TYPE_EVERYDAY.getValue()) {
							everyDayAdapter.getData().remove(position);
							everyDayAdapter.notifyDataSetChanged();
						}else if (delayType == RecoveryPlanItemDelayType.DELAY_TYPE_MINUTE.getValue()) {
							onTimeAdapter.getData().remove(position);
							onTimeAdapter.notifyDataSetChanged();
						}
					}
				}, null);

	}
	
	@Override
	public void onBackPressed() {
		
		// Confirmation is asked only when a name has been typed, and edits to the lists alone do
		// not trigger it. Confirming finishes without setResult, so the caller receives no plan.
		if (!TextUtils.isEmpty(planNameEdit.getText().toString())) {
			CustomAlertDialog.showConfirmDialog(mActivity, "提示",
					"确定取消创建护理计划?", new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					}, null);
		}else {
			super.onBackPressed();
		}
	}
	

	// ///////////////////////////////////////////////////////////////////////////
	// start EveryDayItemAdapter
	protected class EveryDayItemAdapter extends PlanItemAdapter {
		/**
		 * Adds nothing to PlanItemAdapter; it gives the daily list its own adapter type.
		 */
		public EveryDayItemAdapter(Context context, List<RecoveryPlanItem> data) {
			super(context, data);
		}
	}

	// end EveryDayItemAdapter
	// ///////////////////////////////////////////////////////////////////////////

	// ///////////////////////////////////////////////////////////////////////////
	// start OnTimeItemAdapter
	protected class OnTimeItemAdapter extends PlanItemAdapter {
		/**
		 * Adds nothing to PlanItemAdapter; it gives the one-off list its own adapter type.
		 */
		public OnTimeItemAdapter(Context context, List<RecoveryPlanItem> data) {
			super(context, data);
		}
	}
}
