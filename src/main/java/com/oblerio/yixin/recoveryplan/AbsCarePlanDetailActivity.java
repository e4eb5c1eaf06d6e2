/*
 * Base activity for recovery plan detail screens, supplying a shared layout, view lookups, two
 * list adapters, and formatting and sorting helpers. onCreate sets the layout. initViews must run
 * after that so its findViewById calls resolve. readPlanCreator must run before
 * CheckableItemAdapter builds rows, because the stored creator decides who sees the tick boxes.
 * PlanItemAdapter renders editable rows and CheckableItemAdapter renders read-only rows with a
 * tick box; both turn delay values into time text. Row clicks call the empty hooks onDeleteItem,
 * onEditItem and onCheckItem.
 */
package com.oblerio.yixin.recoveryplan;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.CustomScrollView;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.FontSizeHelper;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.RecoveryPlan;
import com.oblerio.yixin.core.model.RecoveryPlanItem;
import com.oblerio.yixin.core.model.RecoveryPlanItemAlertType;
import com.oblerio.yixin.core.model.RecoveryPlanItemDelayType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 康复计划详情界面的基类
 */
public class AbsCarePlanDetailActivity extends SlideAnimActivity {
	protected CustomScrollView scrollView;
	protected RelativeLayout startTimeLayout;
	protected TextView startTimeText;

	// 计划名称（未编辑）
	protected LinearLayout noEditNameLayout;
	// 当前计划名称
	protected TextView planNameText;

	// 计划名称（编辑）
	protected LinearLayout editNameLayout;
	// 编辑计划名称
	protected EditText planNameEdit;

	// 底部按钮
	protected LinearLayout bottomButtonLayout;
	// 底部按钮文字
	protected TextView bottomButtonText;

	// 保存计划名称
	protected TextView savePlanNameView;

	// 每日计划的ListView
	protected ListView dailyItemListView = null;
	
	// 固定时间的计划ListView
	protected ListView fixedTimeListView = null;

	// 加载中
	protected LoadingDialog progressDialog;
	
	// 计划名称的监听器
	protected PlanNameWatcher planNameWatcher = new PlanNameWatcher();

	protected TitleBar progressView;
	
	// listview的头部view
	protected View headerView;
	/**
	 * A second copy of the same header layout is needed because a View can have only one parent,
	 * so each list showing this header needs its own inflated instance.
	 */
	protected View headerViewSecond;
	protected View headerWithoutTraceView;
	// listview的底部view
	protected View bottomView;
	// listview的底部view，没有添加按钮
	protected View bottomWithoutAddView;
	/**
	 * A second copy, for the same single-parent reason as headerViewSecond.
	 */
	protected View bottomWithoutAddSecondView;
	// 计划创建人
	private String planCreator;

	/**
	 * Created while the activity is constructed on the main thread, so scrollToBottom's posted
	 * runnables run on the UI thread.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_care_plan_detail);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The TitleBar is only created and configured here; nothing attaches it to the layout.
	 */
	protected void initProgressDialog() {
		progressView = new TitleBar(AbsCarePlanDetailActivity.this);
		progressView.alignTitleLeft();
	}

	/*
	 * 创建康复计划的模板条目
	 */
	protected RecoveryPlanItem createTimedMedicineItem() {
		// This is a daily medicine template set to 9 * 60 = 540 minutes after midnight, which
		// splitTimeParts renders as 09:00.
		RecoveryPlanItem item = new RecoveryPlanItem();
		item.setAlertType(RecoveryPlanItemAlertType.ALERT_TYPE_CARE_REMIND
				.getValue());
		item.setDelayCount(9 * 60);
		item.setDelayType(RecoveryPlanItemDelayType.DELAY_TYPE_EVERYDAY
				.getValue());
		item.setAlertContent("按时吃药");
		return item;
	}

	protected RecoveryPlanItem createTurnOverItem() {
		// This is a one-off turn-over template holding the minute count DateUtils.parseMinutes
		// returns for today at 10:00. The adapters later multiply that count by 60000 and pass it
		// as a string to formatMinuteString.
		RecoveryPlanItem item = new RecoveryPlanItem();
		item.setAlertType(RecoveryPlanItemAlertType.ALERT_TYPE_CARE_REMIND
				.getValue());
		item.setDelayCount(DateUtils.parseMinutes(DateUtils.getToday() + " "
				+ "10:00"));
		item.setDelayType(RecoveryPlanItemDelayType.DELAY_TYPE_MINUTE
				.getValue());
		item.setAlertContent("翻身");
		return item;
	}

	protected void readPlanCreator() {
		// planCreator stays null when there is no Intent or no "plan_creator" extra. The account
		// id never equals null, so every tick box then stays hidden.
		if (getIntent() != null) {
			planCreator = getIntent().getStringExtra("plan_creator");
		}
	}

	/**
	 * Editable rows show the alert type name, content and time, a marker that deletes the item
	 * when it is tappable, and an edit icon. Rows are recycled through a ViewHolder kept in the
	 * view's tag.
	 */
	protected class PlanItemAdapter extends ListDataAdapter<RecoveryPlanItem> {

		public PlanItemAdapter(Context context, List<RecoveryPlanItem> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.view_recovery_plan_item, null);
				holder = new ViewHolder();
				holder.markingImage = (ImageView) convertView
						.findViewById(R.id.iv_recovery_plan_item_marking);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_recovery_plan_item_name);
				holder.remindTipsText = (TextView) convertView
						.findViewById(R.id.tv_recovery_plan_item_remind_tips);
				holder.remindTimeText = (TextView) convertView
						.findViewById(R.id.tv_recovery_plan_item_remind_time);
				holder.editImage = (ImageView) convertView
						.findViewById(R.id.iv_recovery_plan_item_edit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final RecoveryPlanItem item = getItem(position);
			if (item != null) {
				holder.nameText.setText(RecoveryPlanItemAlertType
						.getAlertTypeByValue(item.getAlertType()).getName());
				holder.remindTipsText.setText(item.getAlertContent());
				holder.remindTimeText.setVisibility(View.VISIBLE);

				// With the huge font setting, the time text is capped at a width that
				// DensityUtils.fitWidth derives from common_size_20.
				if (FontSizeHelper.isHugeFontSize()) {
					holder.remindTimeText.setMaxWidth(DensityUtils
							.fitWidth(
									mActivity,
									getResources()
											.getDimensionPixelSize(
													R.dimen.common_size_20)));
				}

				int delayCount = item.getDelayCount();

				if (item.getDelayType() == RecoveryPlanItemDelayType.DELAY_TYPE_EVERYDAY
						.getValue()) {
					// 如果是固定提醒的提醒时间
					String[] parts = splitTimeParts(delayCount);
					holder.remindTimeText.setText(parts[0] + ":" + parts[1]);
					holder.markingImage
							.setImageResource(R.drawable.ic_recovery_plan_item_marking_delete);
					holder.markingImage
							.setTag(R.drawable.ic_recovery_plan_item_marking_delete);
					holder.editImage.setVisibility(View.VISIBLE);
				} else if (item.getDelayType() == RecoveryPlanItemDelayType.DELAY_TYPE_MINUTE
						.getValue()) {
					holder.remindTimeText.setText(DateUtils
							.formatMinuteString(String.valueOf(delayCount
									* 60000L)));
					// && binds tighter than ||, so an item counts as reminded when it has at least
					// two push records or confirmStatus 1. A reminded item loses both the delete
					// action and the edit icon.
					if (item.getAlertPushInfo() != null
							&& item.getAlertPushInfo().size() >= 2
							|| item.getConfirmStatus() == 1) {
						// 如果是已提醒
						holder.markingImage
								.setImageResource(R.drawable.ic_recovery_plan_item_marking_had_remind);
						holder.markingImage.setTag(null);
						holder.editImage.setVisibility(View.INVISIBLE);
					} else {
						holder.markingImage
								.setImageResource(R.drawable.ic_recovery_plan_item_marking_delete);
						holder.markingImage
								.setTag(R.drawable.ic_recovery_plan_item_marking_delete);
						holder.editImage.setVisibility(View.VISIBLE);
					}
				}

				// The tag holds the drawable id as a boxed Integer, and only rows tagged with the
				// delete marker get a click listener. Other rows have it cleared, because a
				// recycled row may still carry an earlier item's listener.
				if (holder.markingImage.getTag() != null
						&& (Integer) holder.markingImage.getTag() == R.drawable.ic_recovery_plan_item_marking_delete) {
					holder.markingImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onDeleteItem(item.getDelayType(), position);
						}
					});
				} else {
					holder.markingImage.setOnClickListener(null);
				}

				holder.editImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An item with no instance id yet is passed as 0. isNew is false because
						// this edits an existing row.
						int itemInstId;
						if (item.getItemInstId() != null) {
							itemInstId = item.getItemInstId();
						} else {
							itemInstId = 0;
						}
						onEditItem(false, item.getDelayType(),
								position, itemInstId);
					}
				});
			}
			return convertView;
		}

		private final class ViewHolder {
			ImageView markingImage;
			TextView nameText;
			TextView remindTipsText;
			TextView remindTimeText;
			ImageView editImage;
		}
	}

	/**
	 * A fresh row is inflated on every call, so convertView is never reused and no listener
	 * carries over between items.
	 */
	protected class CheckableItemAdapter extends
			ListDataAdapter<RecoveryPlanItem> {
		public CheckableItemAdapter(Context context, List<RecoveryPlanItem> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.view_recovery_plan_item_with_checkbox, null);

			ImageView markingImage = (ImageView) convertView
					.findViewById(R.id.iv_recovery_plan_item_marking);
			TextView nameText = (TextView) convertView
					.findViewById(R.id.tv_recovery_plan_item_name);
			TextView remindTipsText = (TextView) convertView
					.findViewById(R.id.tv_recovery_plan_item_remind_tips);
			TextView remindTimeText = (TextView) convertView
					.findViewById(R.id.tv_recovery_plan_item_remind_time);
			final CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.iv_recovery_plan_item_check);

			final RecoveryPlanItem item = getItem(position);
			if (item != null) {
				// Only the account saved by readPlanCreator sees the tick box.
				if (SessionStore.getAccountId(mActivity).equals(planCreator)) {
					checkBox.setVisibility(View.VISIBLE);
				} else {
					checkBox.setVisibility(View.INVISIBLE);
				}
				checkBox.setChecked(item.getConfirmStatus() == 1);// 设置复选框初始状态

				nameText.setText(RecoveryPlanItemAlertType.getAlertTypeByValue(
						item.getAlertType()).getName());
				remindTipsText.setText(item.getAlertContent());
				int delayCount = item.getDelayCount();

				if (item.getDelayType() == RecoveryPlanItemDelayType.DELAY_TYPE_EVERYDAY
						.getValue()) {
					// 如果是固定提醒的提醒时间
					String[] parts = splitTimeParts(delayCount);
					remindTimeText.setText(parts[0] + ":" + parts[1]);
				} else if (item.getDelayType() == RecoveryPlanItemDelayType.DELAY_TYPE_MINUTE
						.getValue()) {
					remindTimeText.setText(DateUtils
							.formatMinuteString(String.valueOf(delayCount
									* 60000L)));
					// Unlike in PlanItemAdapter, the width cap for huge fonts applies here only to
					// minute-type times.
					if (FontSizeHelper.isHugeFontSize()) {
						remindTimeText.setMaxWidth(DensityUtils.fitWidth(
								mActivity,
								getResources().getDimensionPixelSize(
										R.dimen.common_size_20)));
					}
				}

				// 提醒记录不少于2条，说明提醒过
				if (item.getAlertPushInfo() != null
						&& item.getAlertPushInfo().size() >= 2) {
					// 已经提醒了
					markingImage
							.setImageResource(R.drawable.ic_recovery_plan_item_marking_had_remind);
				} else {
					// 都没有提醒
					markingImage
							.setImageResource(R.drawable.ic_recovery_plan_item_marking_only_read);
				}

				// 如果已经勾选
				if (checkBox.isChecked()) {
					checkBox.setClickable(false);
				} else {
					checkBox.setClickable(true);
					checkBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (SessionStore.getAccountId(mActivity).equals(
									planCreator)) {
								// The click has already ticked the box, so it is reset here.
								// onCheckItem receives the box, leaving the override to decide
								// whether it ends up ticked.
								checkBox.setChecked(false);
								onCheckItem(item, checkBox);
							} else {
								checkBox.setChecked(false);
								ToastUtils.showBottom(mActivity, "您没有打卡权限");
							}
						}
					});
				}
			}

			return convertView;
		}
	}

	/*
	 * 滚动到底部
	 */
	protected void scrollToBottom() {
		// The scroll is posted to the main thread's queue, so it runs after the caller's current
		// work finishes instead of immediately.
		handler.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	/**
	 * 初始化View
	 */
	protected void initViews() {
		// initListViewsAndHeaders runs first and needs mActivity. Nothing here attaches headers,
		// footers or adapters to the lists.
		initListViewsAndHeaders();
		progressDialog = LoadingDialog.create(mActivity);
		progressDialog.setCancelable(true);

		noEditNameLayout = (LinearLayout) findViewById(R.id.ll_care_plan_name_no_edit);
		planNameText = (TextView) findViewById(R.id.tv_care_plan_name);
		editNameLayout = (LinearLayout) findViewById(R.id.ll_care_plan_name_edit);
		planNameEdit = (EditText) findViewById(R.id.et_care_plan_name);
		bottomButtonLayout = (LinearLayout) findViewById(R.id.ll_bottom_btn);
		bottomButtonText = (TextView) findViewById(R.id.tv_bottom_btn);
		savePlanNameView = (TextView) findViewById(R.id.tv_save_plan_name);
		scrollView = (CustomScrollView) findViewById(R.id.scroll_plan_item);

		startTimeLayout = (RelativeLayout) findViewById(R.id.rl_care_plan_starttime);
		startTimeText = (TextView) findViewById(R.id.tv_care_plan_starttime);
	}

	private void initListViewsAndHeaders() {
		dailyItemListView = (ListView) findViewById(R.id.activity_care_plan_daily_item_list_view);
		fixedTimeListView = (ListView) findViewById(R.id.activity_care_plan_fixedtime_item_list_view);
		
		headerView = LayoutInflater.from(mActivity).inflate(
				R.layout.view_recovery_plan_item_header, null);
		headerViewSecond = LayoutInflater.from(mActivity).inflate(
				R.layout.view_recovery_plan_item_header, null);
		headerWithoutTraceView = LayoutInflater.from(mActivity).inflate(
				R.layout.view_recovery_plan_item_header_without_trace_date,
				null);
		bottomView = LayoutInflater.from(mActivity).inflate(
				R.layout.view_recovery_plan_item_bottom, null);
		bottomWithoutAddView = LayoutInflater.from(mActivity).inflate(
				R.layout.view_recovery_plan_item_bottom_without_add, null);
		bottomWithoutAddSecondView = LayoutInflater.from(mActivity).inflate(
				R.layout.view_recovery_plan_item_bottom_without_add, null);
	}

	protected List<RecoveryPlanItem> filterItemsByDelayType(RecoveryPlan item,
			RecoveryPlanItemDelayType delayType) {
		// Returns null when the plan or its default list is missing or empty, but an empty list
		// when items exist and none match. Matching items keep their original order.
		if (item != null && item.getDefaultItemList() != null
				&& !item.getDefaultItemList().isEmpty()) {
			List<RecoveryPlanItem> resultList = new ArrayList<RecoveryPlanItem>();
			List<RecoveryPlanItem> itemList = item.getDefaultItemList();
			for (int i = 0; i < itemList.size(); i++) {
				if (itemList.get(i).getDelayType() == delayType.getValue()) {
					resultList.add(itemList.get(i));
				}
			}
			return resultList;
		} else {
			return null;
		}
	}

	protected String[] splitTimeParts(int totalMinute) {
		String[] result = new String[2];
		// Each part is padded to two digits: 605 gives {"10","05"} and 0 gives {"00","00"}. Hours
		// are not wrapped, so 1500 gives {"25","00"}, and a negative value leaves both entries
		// null.
		if (totalMinute > 0) {
			int hour = totalMinute / 60;
			int minute = totalMinute % 60;
			result[0] = (hour <= 9) ? "0" + hour : String.valueOf(hour);
			result[1] = (minute <= 9) ? "0" + minute : String.valueOf(minute);
		}
		if (totalMinute == 0) {
			result[0] = "00";
			result[1] = "00";
		}
		return result;
	}

	protected int getSortValue(RecoveryPlanItem item) {
		// Week counts are multiplied by 7 and month counts by 30, so a 2-week item sorts as 14 and
		// a 1-month item as 30. Date, minute and daily counts are used unchanged, and any other
		// type sorts as 0.
		int value = item.getDelayCount();
		RecoveryPlanItemDelayType delayType = RecoveryPlanItemDelayType
				.getDelayTypeByValue(item.getDelayType());
		switch (delayType) {
		case DELAY_TYPE_WEEK:
			value = 7 * value;
			break;
		case DELAY_TYPE_MONTH:
			value = 30 * value;
			break;
		case DELAY_TYPE_DATE:
			break;
		case DELAY_TYPE_MINUTE:
			break;
		case DELAY_TYPE_EVERYDAY:
			break;
		default:
			value = 0;
		}
		return value;
	}

	/**
	 * Items are ordered by ascending getSortValue, and ties return 0, so a stable sort keeps tied
	 * items in their current order. Comparing with > and < rather than subtraction cannot
	 * overflow.
	 */
	protected Comparator<RecoveryPlanItem> itemComparator = new Comparator<RecoveryPlanItem>() {

		@Override
		public int compare(RecoveryPlanItem lhs, RecoveryPlanItem rhs) {
			return compareItems(lhs, rhs);
		}

		public int compareItems(RecoveryPlanItem item1,
				RecoveryPlanItem item2) {
			int sortValue1 = getSortValue(item1);
			int sortValue2 = getSortValue(item2);
			if (sortValue1 > sortValue2) {
				return 1;
			} else if (sortValue1 < sortValue2) {
				return -1;
			} else {
				return 0;
			}
		}
	};
	
	/**
	 * These hooks do nothing here; a subclass must override them for delete, tick and edit clicks
	 * to have any effect.
	 */
	protected void onDeleteItem(int itemType, int position){}
	
	protected void onCheckItem(RecoveryPlanItem item, CheckBox checkBox){}
	
	protected void onEditItem(boolean isNew, int itemType, int position, int itemInstId){}
	
	/**
	 * Any text change shows the save view, so initViews must have found savePlanNameView before
	 * this watcher sees an edit.
	 */
	protected class PlanNameWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			savePlanNameView.setVisibility(View.VISIBLE);
		}
	}
}
