/*
 * Shows one account's blood glucose readings for a month as a chart, a calendar with marked days
 * and a list for one day, all filtered by the selected reading type, code "1" or "2", with "2"
 * chosen at start. glycemiaList is the shared data: a local month lookup fills it first, a server
 * fetch then replaces it, and every redraw of chart, calendar and list reads it. The date gallery
 * changes the month, the calendar changes the day and the two tabs change the type. A new reading
 * goes from the type picker to the value and time popup, then to upload, then to a refetch of its
 * month; row edits and deletes also end in a refetch.
 */
package com.oblerio.yixin.healthlog;

import android.content.Context;
import android.content.Intent;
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
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.Glycemia;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.healthlog.view.BloodSugarPopupWindow;
import com.oblerio.yixin.healthlog.view.DateSelectedGalleryView;
import com.oblerio.yixin.healthlog.view.GlycemiaSelectPopup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthLogGlycemiaActivity extends AbsHealthLogActivity implements
		View.OnClickListener {

	/**
	 * 数据源数据集合
	 */
	private List<Glycemia> glycemiaList = new ArrayList<Glycemia>();
	/**
	 * 空腹血糖TextView
	 */
	private TextView fastingTab;

	/**
	 * 餐后血糖TextView
	 */
	private TextView postprandialTab;

	private NoScrollListView recordListView;
	private GlycemiaRecordAdapter adapter;
	private TextView recordListTitle;
	private TextView commentView;
	private DateSelectedGalleryView dateGallery;
	private TextView recordButton;

	private LinearLayout calendarView;
	private LinearLayout choiceLayout;
	private LinearLayout glycemiaView;

	private MonthDateView monthDateView;
	
	private ImageView switchButton;
	private ImageView leftButton;
	private ScrollView scrollAll;
	private View noResultView;
	private GlycemiaSelectPopup glycemiaPicker;
	private int defaultType = 1;
	/**
	 * Month key as "yyyy-MM", set only when the gallery fires a selection, so it stays null until
	 * then; the chart button and the edit and delete reloads build on it.
	 */
	private String selectedDate;
	/**
	 * Two-digit day of month, such as "07"; null after a later month switch clears the calendar
	 * selection, which makes the day list match nothing.
	 */
	private String selectedDay;
	/**
	 * Day number to reading value for the current month and type; handed to the calendar to mark
	 * days that have records.
	 */
	private HashMap<Integer, String> daysWithRecords = new HashMap<Integer, String>();
	/**
	 * Tracks the month on view: today after loadToday, the first of the chosen month after a
	 * gallery pick. The tab handlers derive their "yyyy-MM" key from it.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Lets resetCalendarOnLoad skip clearing only on its first call.
	 */
	private boolean firstLoad = true;

	/**
	 * 血糖录入dialog
	 */
	private BloodSugarPopupWindow bloodSugarInputDialog;
	private GlycemiaChart chartView;
	private String selectedGlycemia;
	/**
	 * 空腹血糖号为type=1<br/>
	 * 餐后血糖号为type=2<br/>
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_health_log_glycemia);
		
		// Views and listeners must exist before loadToday draws into them.
		loadData();
		loadToday();
	}

	@Override
	protected void loadData() {
		super.loadData();
		
		noResultView = findViewById(R.id.view_no_result);
		scrollAll = (ScrollView) findViewById(R.id.scroll_all);
		recordListView = (NoScrollListView) findViewById(R.id.record_list_view);
		adapter = new GlycemiaRecordAdapter(mActivity);
		recordListView.setAdapter(adapter);
		recordListTitle = (TextView) findViewById(R.id.record_list_view_glycemia_name);
		dateGallery = (DateSelectedGalleryView) findViewById(R.id.health_log_dateselectedgalleryview);
		// Gallery entries come from DateUtils.listMonths; picking one runs the listener set below.
		dateGallery.setDates(DateUtils.listMonths(2013, 1));
		commentView = (TextView) findViewById(R.id.tv_health_log_glycemia_comment);
		// 让TextView可以滚动
		commentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		commentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				// 通知父控件避免滑动冲突
				v.getParent().requestDisallowInterceptTouchEvent(true);
				// Returning false leaves the event to the TextView, so its own scrolling still
				// runs after the parent is told not to intercept.
				return false;
			}
		});
		glycemiaView = (LinearLayout) findViewById(R.id.ll_glycemia_view);
		switchButton = (ImageView) findViewById(R.id.iv_switch_calendar_and_chart);
		leftButton = (ImageView) findViewById(R.id.view_title_bar_left_btn_iv);
		
		switchButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		
		// 日历控件
		calendarView = (LinearLayout) findViewById(R.id.ll_health_log_calendar_view);
		monthDateView = (MonthDateView) findViewById(R.id.monthDateView);
		monthDateView.setSelectedBGColor(getResources().getColor(
				R.color.bg_common_health_log_monthdateview_selected));
		
		
		recordButton = (TextView) findViewById(R.id.tv_record_glycemia);
		choiceLayout = (LinearLayout) findViewById(R.id.ll_chose_glycemia);
		postprandialTab = (TextView) findViewById(R.id.tv_chose_postprandial_glycemia);
		fastingTab = (TextView) findViewById(R.id.tv_chose_fasting_glycemia);
		
		/* 非本人且非医生查看时不显示血糖记录的按钮*/
		if(!isOwnAccount && !docToHisPatient){
			recordButton.setVisibility(View.GONE);
		}
		recordButton.setOnClickListener(this);
		postprandialTab.setOnClickListener(this);
		fastingTab.setOnClickListener(this);
		postprandialTab.setFocusable(true);
		postprandialTab.setSelected(true);
		// Matches the postprandial tab being selected just above, so type "2" is the starting
		// filter.
		setType("2");
		
		dateGallery
				.setOnGalleryItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// After normalizing, the key is split on "-" to get year and month. A
						// month part such as "07" loses its leading zero and gives 7. Calendar
						// months are zero-based, hence month - 1 with day 1.
						String date = DateUtils.normalizeYearMonth(dateGallery
								.getDates().get(position));
						selectedDate = date;
						int month = 0;
						String[] dateStr = date.split("-");
						if (dateStr != null && dateStr.length >= 2
								&& dateStr[1].startsWith("0")) {
							month = Integer.parseInt(dateStr[1].substring(1, 2));
						} else if (dateStr != null && dateStr.length >= 2) {
							month = Integer.parseInt(dateStr[1]);
						}
						calendar.set(Integer.valueOf(dateStr[0]),
								(month - 1), 1);
						// Cached month data gives the chart and calendar something to draw at
						// once. The server fetch below then replaces it. Passing false keeps the
						// day list as it is until the user taps a day.
						glycemiaList = (List<Glycemia>) BusinessLogic.getHealthLogsByMonth(
								HealthLogType.GLYCEMIA, date);
						if (glycemiaList != null && !glycemiaList.isEmpty()) {
							refreshData(date);
						}
						// Must run after refreshData so any selection the redraw left is cleared
						// for later months. The first gallery event keeps the day chosen by
						// loadToday.
						resetCalendarOnLoad();
						loadGlycemia(date, false);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// 点击相应日期区域
		monthDateView.setDateClick(new MonthDateView.DateClickListener() {
			@Override
			public void onDateClick(int day) {
				selectedDay = DateUtils.padTwoDigits(day);
				// Uses selectedDate, so a day tap before any gallery pick filters on a "null-"
				// prefix and shows the empty view.
				refreshRecordList(selectedDate);
			}
		});

		// FOCUS_BEFORE_DESCENDANTS plus requestFocusFromTouch let the ScrollView take focus itself
		// on touch instead of a child. Returning false lets the touch still scroll.
		scrollAll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		scrollAll.setFocusable(true);
		scrollAll.setFocusableInTouchMode(true);
		scrollAll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocusFromTouch();
				return false;
			}
		});

	}

	private void resetCalendarOnLoad() {
		if(!firstLoad){
			monthDateView.clearSelection();
			selectedDay = null;
		}
		firstLoad = false;
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Opens the type picker and shows a bottom prompt only when shouldShowRecordPopup is false
		// and the viewer may record. The prompt is skipped if the activity is already finishing.
		if (!shouldShowRecordPopup()) {
			if (isOwnAccount || docToHisPatient) {
				// suggest record blood sugar
				showRecordDialog();
				if (isFinishing())
					return;
				ToastUtils.showBottom(mActivity, "\u8bf7\u8bb0\u5f55\u8840\u7cd6\u6570\u636e");
			}
		}
	}
	
	private void loadToday() {
		// Sets calendar and selectedDay to today but leaves selectedDate null. Draws from the
		// local month lookup first, then fetches with refresh=true so the day list is rebuilt from
		// server data too.
		long today = System.currentTimeMillis();
		calendar.setTimeInMillis(today);
		String date = DateUtils.formatYearMonth(today);
		selectedDay = DateUtils.padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));
		glycemiaList = (List<Glycemia>) BusinessLogic.getHealthLogsByMonth(HealthLogType.GLYCEMIA, date);
		refreshData(date);
		refreshRecordList(date);
		loadGlycemia(date, true);
	}
	
	/**
	 * 从后台获取指定月份的血糖记录
	 */
	private void loadGlycemia(final String date, final boolean refresh) {
		// Dialog is dismissed in both callbacks. On success the server list replaces glycemiaList,
		// and the chart and calendar are redrawn for the month. The day list is rebuilt only when
		// refresh is true.
		progressDialog.show();
		BusinessLogic.fetchHealthLogs(HealthLogType.GLYCEMIA.getmMetricsId(), date, maxLength,
				accountId, sessionId, new ResultCallback() {
					@Override
					public void onSuccess(Object object) {
						List<Glycemia> result = (List<Glycemia>) object;
						progressDialog.dismiss();
						glycemiaList = result;
						refreshData(date);
						if (refresh) {
							refreshRecordList(date);
						}
					}

					@Override
					public void onFail(int status, String reason) {
						progressDialog.dismiss();
						ToastUtils
								.showBottom(mActivity, TextUtils.isEmpty(reason) ? "\u7f51\u7edc\u5f02\u5e38" : reason);
					}
				});
	}

	/**
	 * Chart first, then calendar marks; both read the same list and type.
	 */
	private void refreshData(String date) {
		showChart(date, glycemiaList);
		markCalendarDays(date, glycemiaList);
	}

	private void showChart(String date, List<Glycemia> glycemiaList) {
		// Old chart view is removed so only one chart sits in the container. A new GlycemiaChart
		// in "mmol/L" is built on each call.
		glycemiaView.removeAllViews();
		chartView = new GlycemiaChart(mActivity, date, "", "", "mmol/L", glycemiaList);

		View chart = chartView.createView(mActivity);
		glycemiaView.addView(chart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void markCalendarDays(String date, List<Glycemia> glycemiaList) {
		if (!TextUtils.isEmpty(date)) {
			// Moves the calendar to the month of "yyyy-MM": month minus 1 because it is
			// zero-based, day 0.
			monthDateView.setSelectedDate(Integer.parseInt(date.split("-")[0]),
					Integer.parseInt(date.split("-")[1]) - 1, 0);
		}

		if (glycemiaList != null && !glycemiaList.isEmpty()) {
			// Previous marks are cleared only when there is data. An empty or null list sends null
			// to the calendar instead.
			daysWithRecords.clear();
			for (int i = 0; i < glycemiaList.size(); i++) {
				Glycemia glycemia = glycemiaList.get(i);
				// Skips an entry when an earlier one has the same inspect date string and the same
				// type, so exact duplicates are handled once. Entries on the same day with
				// different times are kept, and the last one per day wins in the map.
				if (i != 0) {
					boolean showIt = false;
					for (int j = 0; j < i; j++) {
						if (glycemia.getInspectDate()
								.equals(glycemiaList.get(j).getInspectDate())
								&& glycemia.getMetricsAttributeMap().getType().equals(glycemiaList.get(j).getMetricsAttributeMap().getType())) {
							showIt = true;
						}
					}
					if (showIt) {
						continue;
					}
				}

				// Inspect dates must start with "yyyy-MM-dd". A day part "05" becomes "5", and
				// fewer than three parts skips the entry.
				String[] dateStr = glycemia.getInspectDate().substring(0, 10)
						.split("-");
				if (dateStr.length < 3)
					continue;
				String day;
				if (dateStr[2].startsWith("0")) {
					day = dateStr[2].substring(dateStr[2].indexOf("0") + 1);
				} else {
					day = dateStr[2];
				}
				// Calendar colors follow the selected type, and only readings of that type are
				// marked. A type other than "1" or "2" marks no days.
				if ("2".equals(getType2())) {
					monthDateView.setSelectedBGColor(this.getResources()
							.getColor(
									R.color.common_health_log_line_postprandial_glycemia));
					monthDateView.setmThingsColor(this.getResources()
							.getColor(
									R.color.common_health_log_line_postprandial_glycemia));
					if("2".equals(glycemia.getMetricsAttributeMap().getType())){
						daysWithRecords.put(Integer.parseInt(day),
								glycemia.getMetricsAttributeMap().getGlycemia());
					}
				} else if ("1".equals(getType2())) {
					monthDateView.setSelectedBGColor(this.getResources()
							.getColor(
									R.color.common_health_log_line_fasting_glycemia));
					monthDateView.setmThingsColor(this.getResources()
							.getColor(
									R.color.common_health_log_line_fasting_glycemia));
					if("1".equals(glycemia.getMetricsAttributeMap().getType())){
						daysWithRecords.put(Integer.parseInt(day),
								glycemia.getMetricsAttributeMap().getGlycemia());
					}
				}
			}
			monthDateView.setDaysHasThingList(daysWithRecords);
		} else {
			monthDateView.setDaysHasThingList(null);
		}
	}

	private void refreshRecordList(String date) {
		// Adapter is cleared first, so the list is never left with another day's or type's rows.
		// The title text follows the type.
		adapter.clear();
		if (TextUtils.equals("2", this.getType2())) {
			recordListTitle.setText("\u9910\u540e\u8840\u7cd6\u5217\u8868(mmol/L)");
		} else {
			recordListTitle.setText("\u7a7a\u8179\u8840\u7cd6\u5217\u8868(mmol/L)");
		}
		if (glycemiaList != null && !glycemiaList.isEmpty()) {
			List<Glycemia> resultList = new ArrayList<Glycemia>();
			// Prefix is "yyyy-MM-dd" from the month key and selectedDay. A row is kept only if its
			// inspect date starts with it and its type equals the selected one. If no row matches,
			// the empty view is shown.
			date =  date + "-"  + selectedDay;
			for (Glycemia glycemia : glycemiaList) {
				if (glycemia.getInspectDate().startsWith(date)
						&& TextUtils.equals(glycemia.getMetricsAttributeMap()
								.getType(), getType2())) {
					resultList.add(glycemia);
				}
			}
			if (resultList.isEmpty()) {
				noResultView.setVisibility(View.VISIBLE);
			} else {
				noResultView.setVisibility(View.GONE);
			}
			
			adapter.addAll(resultList);
		} else {
			noResultView.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_switch_calendar_and_chart:
			// Chart screen gets a full day only when both month and day are known; otherwise date
			// stays null.
			String date = null;
			if (!TextUtils.isEmpty(selectedDate) && !TextUtils.isEmpty(selectedDay)) {
				date = selectedDate + "-"
						+ selectedDay;
			}
			ActivityUtils.startHealthLogChartActivity(mActivity, accountId, HealthLogType.GLYCEMIA, date);
			break;
		// Switching tabs swaps the selected state and re-filters the in-memory glycemiaList for
		// the month held in calendar, with no server fetch.
		case R.id.tv_chose_fasting_glycemia:
			fastingTab.setFocusable(true);
			fastingTab.setSelected(true);
			postprandialTab.setFocusable(false);
			postprandialTab.setSelected(false);
			this.setType("1");
			refreshData(DateUtils.formatYearMonth(calendar.getTimeInMillis()));
			refreshRecordList(DateUtils.formatYearMonth(calendar.getTimeInMillis()));
			break;
		case R.id.tv_chose_postprandial_glycemia:
			postprandialTab.setFocusable(true);
			postprandialTab.setSelected(true);
			fastingTab.setFocusable(false);
			fastingTab.setSelected(false);
			this.setType("2");
			refreshData(DateUtils.formatYearMonth(calendar.getTimeInMillis()));
			refreshRecordList(DateUtils.formatYearMonth(calendar.getTimeInMillis()));
			
			break;
		case R.id.tv_record_glycemia:
			showRecordDialog();
			break;
		case R.id.view_title_bar_left_btn_iv:
			finish();
			break;
		default:
			break;
		}
	}

	private void showRecordDialog() {
		// Picker is created once and reused. Its listener is set again on each show. A non-empty
		// result gives the chosen type code, which opens the value input.
		if (glycemiaPicker == null) {
			glycemiaPicker = new GlycemiaSelectPopup(mActivity);
		}
		glycemiaPicker.show();
		glycemiaPicker.setOnSetSuccessListener(new ParamsConsumer() {
			@Override
			public void applyParams(Map<String, Object> params) {
				if (params != null && !params.isEmpty()) {
					selectedGlycemia = (String) params.get("key_select_glycemia");
					showGlycemiaInput(selectedGlycemia, null);
				}
			}
		});
	}
	
	/**
	 * 弹出血糖数值输入、时间选择surface
	 * @param typeCode 血糖类型<br/>"1"空腹血糖<br/>"2"餐后血糖<br/>
	 */
	private void showGlycemiaInput(final String typeCode, final ValuesCallback valuesCallback){
		Intent intent = new Intent();
		// typeCode must be a numeric string or parseInt throws. setIntent replaces the activity's
		// intent with one holding only this extra, before the popup is built.
		int bloodSugarType = Integer.parseInt(typeCode);
		intent.putExtra("blood_sugar_type", bloodSugarType);
		mActivity.setIntent(intent);
		bloodSugarInputDialog = new BloodSugarPopupWindow(mActivity);
		bloodSugarInputDialog.setOnSetSuccessListener(new ParamsConsumer() {
			@Override
			public void applyParams(Map<String, Object> params) {
				// Acts only when both a timestamp and a value came back. With a callback it edits,
				// passing the value and type code. Without one it uploads a new reading at the
				// formatted timestamp.
				if (params != null && !params.isEmpty() && params.containsKey("key_current_time_stamp")
						&& params.containsKey("key_blood_sugar")) {
					if (valuesCallback != null) {// 编辑
						valuesCallback.onValuesSet(new String[]{(String) params.get("key_blood_sugar"), typeCode});
					} else {// 录入
						saveRecord(DateUtils.formatDateTime((Long) params.get("key_current_time_stamp")), typeCode, (String) params.get("key_blood_sugar"));
					}
				}
			}
		});
		bloodSugarInputDialog.show();
		// Runs after show so the popup opens on the chosen calendar day when there is one.
		updatePickerDate();
	}
	
	private void updatePickerDate() {
		// Local Calendar shadows the field, so the viewed month is not changed. With selectedDate
		// "yyyy-MM" and day "07", the three parts give year, month - 1 and day 7. A null month
		// yields only two parts, and a missing day is checked too. Either case passes null.
		Calendar calendar = Calendar.getInstance();
		String date = selectedDate + "-" + selectedDay;
		String[] dateParts = date.split("-");
		if (dateParts == null || dateParts.length <= 2
				|| TextUtils.isEmpty(selectedDay)) {
			this.bloodSugarInputDialog.setDate(null);
		} else {
			calendar.set(Integer.parseInt(dateParts[0]),
					Integer.parseInt(dateParts[1]) - 1,
					Integer.parseInt(dateParts[2]));
			bloodSugarInputDialog.setDate(calendar);
		}
	}
	
	/**
	 * 保存新录入的血糖记录
	 */
	private void saveRecord(final String localTime, String typeCode, String value) {
		progressDialog.show();
		// Metrics map holds the value under "glycemia" and the type code under "type". On success
		// the month of localTime is refetched with refresh=true so the new reading appears.
		HashMap<String, Object> metrics = new HashMap<String, Object>();
		metrics.put("glycemia", value);
		metrics.put("type", typeCode);
		BusinessLogic.uploadHealthLog(HealthLogType.GLYCEMIA.getmMetricsId(),
				localTime, accountId, sessionId, null, null, metrics, null,
				null, null, new ResultCallback() {

					@Override
					public void onSuccess(Object object) {
						progressDialog.dismiss();
						ToastUtils.showBottom(mActivity, "\u4fdd\u5b58\u6210\u529f");
						loadGlycemia(DateUtils.extractYearMonth(localTime), true);
					}

					@Override
					public void onFail(int status, String reason) {
						progressDialog.dismiss();
						ToastUtils.showBottom(mActivity, "\u4fdd\u5b58\u5931\u8d25,\u8bf7\u7a0d\u540e\u518d\u8bd5");
					}

				});
	}
	
	private class GlycemiaRecordAdapter extends ListDataAdapter<Glycemia> {

		public GlycemiaRecordAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh, without reusing convertView.
			convertView = mInflater.inflate(
					R.layout.list_view_item_health_log_record_list, null);
			final Glycemia record = getItem(position);
			if (convertView != null) {
				TextView time = (TextView) convertView
						.findViewById(R.id.list_view_item_health_log_record_time);
				TextView value = (TextView) convertView
						.findViewById(R.id.list_view_item_health_log_record_value);
				TextView value_unit = (TextView) convertView
						.findViewById(R.id.list_view_item_health_log_record_tips);
				ImageView value_edit = (ImageView) convertView
						.findViewById(R.id.list_view_item_health_log_record_edit);
				ImageView value_delete = (ImageView) convertView
						.findViewById(R.id.list_view_item_health_log_record_delete);

				String recordTime = record.getInspectDate();
				// Dates longer than 10 chars show date and time on two lines. substring(11) drops
				// the separator at index 10.
				if (record.getInspectDate().length() > 10) {
					recordTime = record.getInspectDate().substring(0, 10)
							+ "\n"
							+ record.getInspectDate().substring(11);
				}

				time.setText(recordTime);
				value.setText(record.getMetricsAttributeMap().getGlycemia());
				String unit;
				// classifyBloodGlucose takes a postprandial value as its first argument and a
				// fasting value as its second. The label it returns also picks the text color.
				if (TextUtils.equals(record.getMetricsAttributeMap().getType(),
						"2")) {
					unit = AppHelper.classifyBloodGlucose(record
							.getMetricsAttributeMap().getGlycemia(), null);
				} else {
					unit = AppHelper.classifyBloodGlucose(null,
							record.getMetricsAttributeMap().getGlycemia());
				}
				value_unit.setText(unit);
				value_unit.setTextColor(getValueColor(unit));
				
				value_edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Edit input uses the tab's current type code, not the record's. After
						// saving, it refetches the selectedDate month and rebuilds the list.
						showGlycemiaInput(getType2(), new ValuesCallback() {
							@Override
							public void onValuesSet(String[] values) {
								saveRecord(record.getRowKey(), HealthLogType.GLYCEMIA, values, new ResultCallback() {
									@Override
									public void onSuccess(Object object) {
										loadGlycemia(selectedDate, true);
									}
									@Override
									public void onFail(int status, String reason) {
										progressDialog.dismiss();
										ToastUtils.showBottom(mActivity, TextUtils.isEmpty(reason) ? "\u66f4\u65b0\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5" : reason);
									}
								});
							}
						});
					}
				});
				value_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletes by row key. On success it refetches selectedDate's month so the
						// row disappears. On failure it shows the server reason or a fixed
						// message.
						deleteRecord(record.getRowKey(), HealthLogType.GLYCEMIA, new ResultCallback() {
							@Override
							public void onSuccess(Object object) {
								loadGlycemia(selectedDate, true);
							}
							@Override
							public void onFail(int status, String reason) {
								progressDialog.dismiss();
								ToastUtils.showBottom(mActivity, TextUtils.isEmpty(reason) ? "\u5220\u9664\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5" : reason);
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
		super.onDestroy();
	}

	public String getType2() {
		// Returns the active type code, "1" or "2", that drives filtering, titles and calendar
		// colors.
		return type;
	}

	public void setType(String type) {
		// Only stores the code; callers must redraw afterwards, as the tab handlers do.
		this.type = type;
	}
	@Override
	public void onActionArrived(int actionId, String action) {
		
		super.onActionArrived(actionId, action);
	}

}
