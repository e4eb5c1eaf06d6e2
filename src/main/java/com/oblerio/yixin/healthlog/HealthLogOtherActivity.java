/*
 * Shows one kind of health log (the HealthLogType passed in the "health_type" extra) as a month
 * calendar plus a list of the records for one selected day, and lets the user add, edit and delete
 * records. Data arrives in two steps. Records for a month are first read from the local cache via
 * BusinessLogic.getHealthLogsByMonth. fetchRecords then requests them from the server, replaces
 * healthLogs and marks the calendar again. The shared state is healthLogs (the current month's
 * records), selectedDate ("yyyy-MM", set by the month gallery) and selectedDay (a two-digit day);
 * together they build the "yyyy-MM-dd" prefix used to filter records and to preset the entry
 * popup. Each successful save, update or delete ends with a call to fetchRecords, so the calendar
 * and the list reload from the server.
 */
package com.oblerio.yixin.healthlog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.NoScrollListView;
import com.oblerio.yixin.common.component.calendarview.MonthDateView;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.core.model.OtherHealthLog;
import com.oblerio.yixin.healthlog.view.DateSelectedGalleryView;
import com.oblerio.yixin.healthlog.view.OtherLogPopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles clicks for three views itself: the chart switch, the back button and the record button.
 */
public class HealthLogOtherActivity extends AbsHealthLogActivity implements
		View.OnClickListener {

	private MonthDateView monthDateView;
	private DateSelectedGalleryView dateGalleryView;
	private ImageView leftBackButton;
	private TextView recordTextView;
	private TextView commentTipsView;
	private TextView commentView;
	private NoScrollListView recordListView;
	private RecordAdapter recordAdapter;
	private ImageView chartSwitchView;
	private TextView recordListTitleView;
	private List<OtherHealthLog> healthLogs = new ArrayList<OtherHealthLog>();
	/**
	 * Maps a day of the month, without a leading zero, to the value of that day's record for the
	 * calendar markers; updateCalendar clears and refills it.
	 */
	private HashMap<Integer, String> daysWithRecords = new HashMap<Integer, String>();
	private ScrollView scrollView;

	/**
	 * Two-digit day, e.g. "07"; it is null after clearCalendarSelection, and then no record prefix
	 * can match.
	 */
	private String selectedDay;
	/**
	 * Month as "yyyy-MM"; only the gallery listener sets it, so it stays null until a gallery item
	 * is selected.
	 */
	private String selectedDate;

	private HealthLogType healthType;

	private OtherLogPopupWindow recordPopWindow;
	private View noResultView;

	/**
	 * True until the first gallery selection, which clearCalendarSelection lets through without
	 * wiping the day that loadInitialData picked.
	 */
	private boolean firstLoad = true;
	private LinearLayout calendarLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_log_other);
		// healthType drives every query, title and comment below, so it is read before loadData.
		if (getIntent() != null) {
			healthType = (HealthLogType) getIntent().getSerializableExtra(
					"health_type");
		}

		// loadData must run first: it binds the views and the adapter that loadInitialData fills.
		loadData();
		loadInitialData();
	}
	
	
	@Override
	protected void loadData() {
		super.loadData();
		noResultView = findViewById(R.id.view_no_result);
		scrollView = (ScrollView) findViewById(R.id.scroll_all);
		recordListTitleView = (TextView) findViewById(R.id.record_list_view_other_name);
		recordListView = (NoScrollListView) findViewById(R.id.record_list_view);
		recordAdapter = new RecordAdapter(mActivity);
		recordListView.setAdapter(recordAdapter);
		dateGalleryView = (DateSelectedGalleryView) findViewById(R.id.health_log_dateselectedgalleryview);
		dateGalleryView.setDates(DateUtils.listMonths(2013, 1));
		chartSwitchView = (ImageView) findViewById(R.id.iv_switch_calendar_and_chart);
		leftBackButton = (ImageView) findViewById(R.id.view_title_bar_left_btn_iv);
		recordTextView = (TextView) findViewById(R.id.tv_record);
		commentTipsView = (TextView) findViewById(R.id.tv_health_log_other_comment_tips);
		commentView = (TextView) findViewById(R.id.tv_health_log_other_comment);
		commentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Let the comment text scroll by itself inside the outer ScrollView.
		commentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the ancestors from intercepting this gesture so the text can scroll;
				// returning false leaves the event to the text view's own scrolling.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		findViewById(R.id.scroll_all).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the outer scroll view hands interception back, undoing the request
				// made by the comment view.
				commentView.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		chartSwitchView.setOnClickListener(this);
		leftBackButton.setOnClickListener(this);
		recordTextView.setOnClickListener(this);
		// Recording is offered only on the user's own account or to a doctor viewing a patient;
		// the same pair of flags gates the automatic popup in onAttachedToWindow.
		if (!isOwnAccount && !docToHisPatient) {
			recordTextView.setVisibility(View.GONE);
		}
		calendarLayout = (LinearLayout) findViewById(R.id.ll_health_log_calendar_view);
		monthDateView = (MonthDateView) findViewById(R.id.monthDateView);
		monthDateView.setSelectedBGColor(getResources().getColor(R.color.bg_common_health_log_monthdateview_selected));
		
		dateGalleryView
				.setOnGalleryItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Gallery positions index the list given to setDates; the month is
						// normalized before it serves as a query key and as selectedDate.
						String month = dateGalleryView.getDates().get(position);
						month = DateUtils.normalizeYearMonth(month);
						selectedDate = month;
						healthLogs = BusinessLogic.getHealthLogsByMonth(
								healthType, month);
						// Cached records mark the calendar at once; with an empty cache the
						// calendar stays as it is until fetchRecords returns.
						if (healthLogs != null && !healthLogs.isEmpty()) {
							markDaysWithRecords(month);
						}
						clearCalendarSelection();
						// false: the network result marks the calendar again but leaves the day
						// list alone.
						fetchRecords(month, false);

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		updateCommentText();

		monthDateView.setDateClick(new MonthDateView.DateClickListener() {

			@Override
			public void onDateClick(int day) {
				// Day 7 becomes "07", which matches the day part of the "yyyy-MM-dd" inspect
				// dates.
				selectedDay = DateUtils.padTwoDigits(day);
				// Filters the healthLogs already held; no new request is made.
				showRecordsForDay(selectedDate);
			}
		});

		// The scroll view takes focus before its children, and each touch pulls focus to it.
		scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
		scrollView.setFocusable(true);
		scrollView.setFocusableInTouchMode(true);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocusFromTouch();
				return false;
			}
		});
	}


	private void clearCalendarSelection() {
		// The first call only resets the flag, so the day chosen at start-up survives the first
		// gallery selection; later calls drop the day and empty the list.
		if (!firstLoad) {
			monthDateView.clearSelection();
			selectedDay = null;
			recordAdapter.clear();
		}
		firstLoad = false;
	}

	private void updateCommentText() {
		// The titles are built from the type's name, plus its unit for the list title.
		recordListTitleView.setText(healthType.getName() + "列表" + "(" + healthType.getmUnit() + ")");
		recordTextView.setText("记录" + healthType.getName());
		commentTipsView.setText(healthType.getName() + "参考");
		String comment = "";
		// Picks the reference text for the type; HBALC's text is ten string resources joined in
		// order, and types without a case get an empty comment.
		switch (healthType) {
		case UCR:
			comment = getResources().getString(R.string.health_log_ucr_comment);
			break;
		case SCR:
			comment = getResources().getString(R.string.health_log_scr_comment);
			break;
		case BUN:
			comment = getResources().getString(R.string.health_log_bun_comment);
			break;
		case BUA:
			comment = getResources().getString(R.string.health_log_bua_comment);
			break;
		case HBALC:
			comment = getResources().getString(
					R.string.health_log_hbalc_comment_part1)
					+ getResources().getString(
							R.string.health_log_hbalc_comment_part2)
					+ getResources().getString(
							R.string.health_log_hbalc_comment_part3)
					+ getResources().getString(
							R.string.health_log_hbalc_comment_part4)
					+ getResources().getString(
							R.string.health_log_hbalc_comment_part5)
					+ getResources().getString(
							R.string.health_log_hbalc_comment_part6)
					+ getResources().getString(
							R.string.health_log_hbalc_comment_part7)
					+ getResources().getString(
							R.string.health_log_hbalc_comment_part8)
					+ getResources().getString(
							R.string.health_log_hbalc_comment_part9)
					+ getResources().getString(
							R.string.health_log_hbalc_comment_part10);
			break;
		case HCY:
			comment = getResources().getString(R.string.health_log_hcy_comment);
			break;
		case VD:
			comment = getResources().getString(R.string.health_log_vd_comment);
			break;
		default:
			break;
		}
		commentView.setText(comment);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The entry popup opens by itself, with a toast asking for data, when
		// shouldShowRecordPopup returns false and the user may record; the null callback makes the
		// value a new record.
		if (!shouldShowRecordPopup()) {
			if (isOwnAccount || docToHisPatient) {
				showRecordPopWidow(null);
				ToastUtils.showBottom(mActivity, "请记录数据");
			}

		}
	}
	
	private void loadInitialData() {
		Calendar calendar = Calendar.getInstance();
		// Starts on the current month and today's day, padded to two digits.
		String yyyymm = DateUtils.formatYearMonth(calendar.getTimeInMillis());
		selectedDay = DateUtils.padTwoDigits(calendar
				.get(Calendar.DAY_OF_MONTH));
		// Cached records are shown first; fetchRecords with true then replaces them and rebuilds
		// the same day's list.
		healthLogs = BusinessLogic.getHealthLogsByMonth(healthType, yyyymm);
		markDaysWithRecords(yyyymm);
		showRecordsForDay(yyyymm);
		fetchRecords(yyyymm, true);
	}

	private void markDaysWithRecords(String yyyymm) {
		// Marks the calendar from the healthLogs field, whichever source last filled it.
		updateCalendar(yyyymm, healthLogs);
	}

	/**
	 * Marks the days of month yearMonth that have records. yearMonth is "yyyy-MM", e.g. "2015-03"
	 * gives year 2015 and the zero-based month 2. Each marked day maps to the value of its record.
	 */
	private void updateCalendar(String yearMonth, List<OtherHealthLog> healthLogs) {
		if (!TextUtils.isEmpty(yearMonth)) {
			monthDateView.setSelectedDate(Integer.parseInt(yearMonth.split("-")[0]),
					Integer.parseInt(yearMonth.split("-")[1]) - 1, 0);
		}
		if (healthLogs != null && !healthLogs.isEmpty()) {
			// The map is rebuilt from scratch, so days from a previous month never linger.
			daysWithRecords.clear();
			for (int i = 0; i < healthLogs.size(); i++) {
				OtherHealthLog shLog = healthLogs.get(i);
				// Only a record whose full inspect date equals the one just before it is skipped.
				// Records at other times on the same day still reach put, where the later value
				// replaces the earlier.
				if (i != 0
						&& shLog.getInspectDate().equals(
								healthLogs.get(i - 1).getInspectDate())) {
					continue;
				}
				// Needs an inspect date of at least 10 characters in "yyyy-MM-dd" form; for
				// example "yyyy-MM-07 08:30" yields a day part of "07".
				String[] day = shLog.getInspectDate().substring(0, 10)
						.split("-");
				if (day.length >= 3) {
					String tmp = day[2];
					// Drops one leading zero ("07" becomes "7") before the day is parsed as the
					// key.
					if (tmp.startsWith("0")) {
						tmp = tmp.substring(tmp.indexOf("0") + 1);
					}
					daysWithRecords.put(Integer.parseInt(tmp),
							shLog.getMetricsAttributeMap().getValue());
				}
			}
			monthDateView.setDaysHasThingList(daysWithRecords);
		} else {
			// With no records, null removes all day markers.
			monthDateView.setDaysHasThingList(null);
		}
	}

	private void showRecordsForDay(String yyyymm) {
		// The list is cleared first, so rows from an earlier day never stay behind.
		recordAdapter.clear();
		if (healthLogs == null || healthLogs.isEmpty()) {
			noResultView.setVisibility(View.VISIBLE);
			return;
		} else {
			List<OtherHealthLog> recordsForThatDay = new ArrayList<OtherHealthLog>();
			// For example "yyyy-MM" + "-" + "07". If selectedDay is null the prefix ends in
			// "null", no record matches and the no-result view shows.
			String yyyymmdd = yyyymm + "-" + selectedDay;
			for (OtherHealthLog healthlog : healthLogs) {
				if (healthlog.getInspectDate().startsWith(yyyymmdd)) {
					recordsForThatDay.add(healthlog);
				}
			}
			if (recordsForThatDay.isEmpty()) {
				noResultView.setVisibility(View.VISIBLE);
			} else {
				noResultView.setVisibility(View.GONE);
			}
			recordAdapter.addAll(recordsForThatDay);
		}

	}

	private void fetchRecords(final String yearMonth, final boolean refreshCurrent) {
		// Both callbacks dismiss the dialog.
		progressDialog.show();
		BusinessLogic.fetchRecoveryPlanItem(healthType.getmMetricsId(), yearMonth,
				maxLength, accountId, sessionId, new ResultCallback() {

					@Override
					public void onSuccess(Object data) {
						onRecordsLoaded((List<?>) data);
					}

					@SuppressWarnings("unchecked")
					public void onRecordsLoaded(List<?> data) {
						progressDialog.dismiss();
						// The network result replaces the list for the whole activity, so later
						// day clicks filter this list.
						healthLogs = (List<OtherHealthLog>) data;
						markDaysWithRecords(yearMonth);
						// Only when asked, since a gallery change leaves no day selected to show.
						if (refreshCurrent) {
							showRecordsForDay(yearMonth);
						}
					}

					@Override
					public void onFail(int errorCode, String errorMsg) {
						progressDialog.dismiss();
						ToastUtils.showBottom(mActivity,
								TextUtils.isEmpty(errorMsg) ? "网络异常" : errorMsg);

					}
				});

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_switch_calendar_and_chart:
			// date is "yyyy-MM-dd" only when both month and day are set; otherwise the chart gets
			// null.
			String date = null;
			if (!TextUtils.isEmpty(selectedDate)
					&& !TextUtils.isEmpty(selectedDay)) {
				date = selectedDate + "-" + selectedDay;
			}
			ActivityUtils.startHealthLogChartActivity(mActivity, accountId,
					healthType, date);
			break;
		case R.id.view_title_bar_left_btn_iv:
			finish();
			break;
		case R.id.tv_record:
			showRecordPopWidow(null);
			break;
		default:
			break;
		}
	}

	private void showRecordPopWidow(final ValuesCallback callback) {
		// A new popup is built on each call and kept in recordPopWindow, which setPopupDate reads
		// afterwards.
		recordPopWindow = new OtherLogPopupWindow(mActivity, healthType);
		recordPopWindow.buildParams();
		recordPopWindow.show();
		recordPopWindow.setOnSetSuccessListener(new ParamsConsumer() {

			@Override
			public void applyParams(Map<String, Object> params) {
				// Both keys must be present; a null, empty or partial map does nothing.
				if (params != null && !params.isEmpty()
						&& params.containsKey("key_current_time_stamp")
						&& params.containsKey("key_otherhealthlog")) {
					// With a callback (the edit path) the value goes back as a one-element array;
					// without one it is saved as a new record at the popup's timestamp.
					if (callback != null) {
						callback.onValuesSet(new String[] { (String) params
								.get("key_otherhealthlog") });
					} else {
						saveRecord(DateUtils.formatDateTime(((Long) params
								.get("key_current_time_stamp")).longValue()),
								(String) params.get("key_otherhealthlog"));
					}
				}
			}
		});
		recordPopWindow
				.setTitleBarLeftBtnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		// Must follow the assignment above, since it sets the date on recordPopWindow.
		setPopupDate();
	}

	private void setPopupDate() {
		Calendar calendar = Calendar.getInstance();
		// A full date such as "yyyy-MM-07" splits into three parts; a null selectedDate gives
		// "null-07", only two parts, so the popup gets a null date.
		String[] values = (selectedDate + "-" + selectedDay).split("-");
		if (values == null || values.length <= 2
				|| TextUtils.isEmpty(selectedDay)) {
			recordPopWindow.setDate(null);
		} else {
			// The month is made zero-based; the time of day stays the current time from
			// getInstance.
			calendar.set(Integer.parseInt(values[0]),
					Integer.parseInt(values[1]) - 1,
					Integer.parseInt(values[2]));
			recordPopWindow.setDate(calendar);
		}
	}

	private void saveRecord(final String date, final String value) {
		progressDialog.show();
		// The value is sent under the "value" key; the other upload arguments are null.
		HashMap<String, Object> items = new HashMap<String, Object>();
		items.put("value", value);
		BusinessLogic.uploadHealthLog(healthType.getmMetricsId(), date,
				accountId, sessionId, null, null, null, null, null, items,
				new ResultCallback() {

					@Override
					public void onSuccess(Object data) {
						onSaveSuccess((JSONObject) data);
					}

					public void onSaveSuccess(JSONObject data) {
						progressDialog.dismiss();
						ToastUtils.showBottom(mActivity, "保存成功");
						// Reloads the month taken from the saved record's date string and rebuilds
						// the selected day's list.
						fetchRecords(DateUtils.extractYearMonth(date),
								true);
					}

					@Override
					public void onFail(int errorCode, String errorMsg) {
						progressDialog.dismiss();
						ToastUtils.showBottom(mActivity, "保存失败,请稍后再试");

					}
				});
	}
	
	/**
	 * Rows for the selected day's records, each with its own edit and delete actions.
	 */
	private class RecordAdapter extends ListDataAdapter<OtherHealthLog> {
		public RecordAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Inflates a new row on every call; the listeners below capture this row's record as
			// hlog.
			convertView = mInflater.inflate(
					R.layout.list_view_item_health_log_record_list, null);
			final OtherHealthLog hlog = getItem(pos);
			TextView recordValueView = null;
			TextView recordTimeView = null;
			TextView recordTipsView = null;
			ImageView recordEditView = null;
			ImageView recordDeleteView = null;
			if (convertView != null) {
				recordTimeView = (TextView) convertView
						.findViewById(R.id.list_view_item_health_log_record_time);
				recordValueView = (TextView) convertView
						.findViewById(R.id.list_view_item_health_log_record_value);
				recordTipsView = (TextView) convertView
						.findViewById(R.id.list_view_item_health_log_record_tips);
				recordEditView = (ImageView) convertView
						.findViewById(R.id.list_view_item_health_log_record_edit);
				recordDeleteView = (ImageView) convertView
						.findViewById(R.id.list_view_item_health_log_record_delete);
				String timeWithoutClock = hlog.getInspectDate();
				// Longer dates are split over two lines: the first ten characters, then everything
				// after the character at index 10. For example "yyyy-MM-dd 08:30" puts "08:30" on
				// the second line.
				recordTimeView
						.setText(hlog.getInspectDate().length() > 10 ? hlog
								.getInspectDate().substring(0, 10)
								+ "\n"
								+ hlog.getInspectDate().substring(11)
								: timeWithoutClock);
				recordValueView.setText(hlog.getMetricsAttributeMap().getValue());
				recordEditView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showRecordPopWidow(new ValuesCallback() {

							@Override
							public void onValuesSet(String[] values) {
								// Calls the four-argument saveRecord keyed by the row key, not the
								// two-argument one here that creates a record.
								saveRecord(hlog.getRowKey(), healthType, values,
										new ResultCallback() {

											@Override
											public void onSuccess(Object data) {
												onRecordUpdated((JSONObject) data);
											}

											public void onRecordUpdated(
													JSONObject data) {
												// After an update, reloads selectedDate's month and
												// the selected day's list.
												fetchRecords(selectedDate, true);
											}

											@Override
											public void onFail(int errorCode,
													String errorMsg) {
												// Dismisses the dialog and shows the server's
												// message, or a default text when it is empty.
												progressDialog.dismiss();
												ToastUtils
														.showBottom(
																mActivity,
																TextUtils
																		.isEmpty(errorMsg) ? "更新失败，请稍后再试"
																		: errorMsg);
											}
										});
							}
						});

					}
				});
				recordDeleteView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deletes by row key; on success it reloads just as an update does.
						deleteRecord(hlog.getRowKey(), healthType,  new ResultCallback() {
							@Override
							public void onSuccess(Object data) {
								onRecordDeleted((JSONObject) data);
							}

							public void onRecordDeleted(JSONObject data) {
								fetchRecords(selectedDate, true);
							}

							@Override
							public void onFail(int errorCode, String errorMsg) {
								progressDialog.dismiss();
								ToastUtils.showBottom(
										mActivity,
										TextUtils.isEmpty(errorMsg) ? "删除失败，请稍后再试"
												: errorMsg);

							}
						});
					}
				});
			}
			return convertView;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Only delegates to the superclass.
		super.onDestroy();
	}

	@Override
	public void onActionArrived(int action, String msg) {
		// Only forwards to the superclass, with no handling of its own for this screen.
		super.onActionArrived(action, msg);
	}


}
