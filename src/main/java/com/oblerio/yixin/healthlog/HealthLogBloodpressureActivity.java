/*
 * Shows one account's blood-pressure log as a month calendar plus a list of the selected day's
 * records. onCreate wires the views in loadData, then loadToday marks the calendar from cached
 * logs for the current month, lists today's records and refreshes them from the server. Choosing a
 * month in the gallery reloads the cache and fetches that month, and tapping a calendar day
 * filters the list. The shared records list, selectedMonth and selectedDay drive every view
 * update. New, edited and deleted records go through one reusable popup or the base-class helpers,
 * and each success refetches the affected month.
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
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.BloodPressure;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.healthlog.view.BloodPressurePopupView;
import com.oblerio.yixin.healthlog.view.DateSelectedGalleryView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HealthLogBloodpressureActivity extends AbsHealthLogActivity implements View.OnClickListener {

	private MonthDateView calendarView;
	
	private ScrollView scrollParent;
	
	private TextView commentView;
	
	private ScrollView scrollAll;
	
	private DateSelectedGalleryView dateGallery;
	
	private NoScrollListView recordListView;
	
	private BloodPressureRecordAdapter recordAdapter;
	
	private LinearLayout calendarLayout;
	
	private ImageView switchViewButton;
	
	private ImageView backButton;
	
	private TextView recordButton;
	
	private View noResultView;
	
	private String selectedMonth;
	
	private String selectedDay;
	
	/**
	 * Holds the records of the month in view, from the local cache or the last fetch; it is
	 * replaced wholesale, and may become null if a fetch returns null.
	 */
	private List<BloodPressure> records = new ArrayList<BloodPressure>();
	
	/**
	 * Maps day of month to a "high/low" label for the calendar marks; it is rebuilt on each
	 * setCalendarMarks call with a non-empty list.
	 */
	private HashMap<Integer, String> days = new HashMap<Integer, String>();
	
	private BloodPressurePopupView recordPopup;
	
	/**
	 * Lets the first month selection keep the day set by loadToday; see refreshSelection.
	 */
	private boolean initSelected = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_log_bloodpressure);
		loadData();
		loadToday();
	}
	
	@Override
	protected void loadData(){
		super.loadData();
		
		noResultView = findViewById(R.id.view_no_result);
		scrollAll = (ScrollView) findViewById(R.id.scroll_all);
		recordListView = (NoScrollListView) findViewById(R.id.record_list_view);
		recordAdapter = new BloodPressureRecordAdapter(mActivity);
		recordListView.setAdapter(recordAdapter);
		
		dateGallery = (DateSelectedGalleryView) findViewById(R.id.health_log_dateselectedgalleryview);
		dateGallery.setDates(DateUtils.listMonths(2013, 1));
		commentView = (TextView) findViewById(R.id.tv_health_log_bloodpressure_comment);
		commentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		commentView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the ScrollView from taking touches that start on the comment text, so the
				// text can scroll on its own.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
			
		});
		
		scrollParent = (ScrollView) findViewById(R.id.scroll_all);
		scrollParent.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the outer scroll view gives interception back to the comment's
				// parent.
				commentView.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
			
		});
		
		switchViewButton = (ImageView) findViewById(R.id.iv_switch_calendar_and_chart);
		backButton = (ImageView) findViewById(R.id.view_title_bar_left_btn_iv);
		switchViewButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		calendarLayout = (LinearLayout) findViewById(R.id.ll_health_log_calendar_view);
		calendarView = (MonthDateView) findViewById(R.id.monthDateView);
		calendarView.setSelectedBGColor(getResources().getColor(R.color.bg_common_health_log_monthdateview_selected));
		
		recordButton = (TextView) findViewById(R.id.tv_record_pressure);
		// The record button stays only for the account owner or a doctor viewing a patient.
		if(!isOwnAccount && !docToHisPatient){
			recordButton.setVisibility(View.GONE);
		}
		recordButton.setOnClickListener(this);
		
		dateGallery.setOnGalleryItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The gallery entry is normalized to the same year-month form that
				// showRecordsForDay and setCalendarMarks split on "-".
				String currentMonth = DateUtils.normalizeYearMonth(dateGallery.getDates().get(position));
				selectedMonth = currentMonth;
				records = (List<BloodPressure>) BusinessLogic.getHealthLogsByMonth(HealthLogType.BLOODPRESSURE, currentMonth);
				// An empty cache leaves the previous marks until fetchRecords returns.
				if(records != null && !records.isEmpty()){
					updateCalendar(currentMonth);
				}
				refreshSelection();
				// selectDay is false, so the list is not refiltered for the new month until a day
				// is tapped.
				fetchRecords(currentMonth, false);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		calendarView.setDateClick(new MonthDateView.DateClickListener() {

			@Override
			public void onDateClick(int day) {
				// The day is zero-padded to two digits so it matches the inspect-date prefix, e.g.
				// 7 becomes "07".
				selectedDay = DateUtils.padTwoDigits(day);
				showRecordsForDay(selectedMonth);
			}
		});
		
		// The scroll view takes focus before its children and grabs it on every touch.
		scrollAll.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);  
        scrollAll.setFocusable(true);  
        scrollAll.setFocusableInTouchMode(true);
        scrollAll.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocusFromTouch();
				return false;
			}
        	
        });
	}
	
	/**
	 * The first call only clears initSelected, keeping today's day from loadToday; every later
	 * month change clears the calendar selection and selectedDay.
	 */
	private void refreshSelection(){
		if(!initSelected){
			calendarView.clearSelection();
			selectedDay = null;
		}
		initSelected = false;
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// With the base hook returning false, the popup opens on attach for anyone allowed to
		// record.
		if(!shouldShowRecordPopup() && (isOwnAccount || docToHisPatient)){
			showRecordPopWidow(null);
			ToastUtils.showBottom(mActivity, "请记录血压数据");
		}
	}
	
	/**
	 * Shows cached data at once, then fetches with selectDay true so the list is refiltered when
	 * server data arrives. selectedMonth is not set here.
	 */
	private void loadToday() {
		Calendar calendar = Calendar.getInstance();
		String currentMonth = DateUtils.formatYearMonth(calendar.getTimeInMillis());
		selectedDay = DateUtils.padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));
		records = (List<BloodPressure>) BusinessLogic.getHealthLogsByMonth(HealthLogType.BLOODPRESSURE, currentMonth);
		updateCalendar(currentMonth);
		showRecordsForDay(currentMonth);
		fetchRecords(currentMonth, true);
	}
	
	/**
	 * Shows the progress dialog and replaces records with the server result. Marks are always
	 * redrawn, but the day list is refiltered only when selectDay is true.
	 */
	private void fetchRecords(final String month, final boolean selectDay){
		progressDialog.show();
		BusinessLogic.fetchHealthLogs(HealthLogType.BLOODPRESSURE.getmMetricsId(), month, maxLength, accountId, sessionId, new ResultCallback<List<BloodPressure>>(){

			@Override
			public void onSuccess(List<BloodPressure> result) {
				progressDialog.dismiss();
				records = result;
				updateCalendar(month);
				if(selectDay){
					showRecordsForDay(month);
				}
			}

			@Override
			public void onFail(int errorCode, String errMsg) {
				progressDialog.dismiss();
				ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errMsg)?"网络异常":errMsg);
			}});
	}
	
	private void updateCalendar(String month){
		setCalendarMarks(month, records);
	}
	
	/**
	 * Filters by string prefix month + "-" + selectedDay. For example, "yyyy-MM" with day "07"
	 * keeps inspect dates starting "yyyy-MM-07"; a null selectedDay gives a "-null" suffix that
	 * matches nothing.
	 */
	private void showRecordsForDay(String month){
		recordAdapter.clear();
		if(records != null && !records.isEmpty()){
			List<BloodPressure> filtered = new ArrayList<BloodPressure>();
			String selectedDate = month + "-" + selectedDay;
			for(BloodPressure record : records){
				if(record.getInspectDate().startsWith(selectedDate)){
					filtered.add(record);
				}
			}
			if(filtered.isEmpty()){
				noResultView.setVisibility(View.VISIBLE);
			}else{
				noResultView.setVisibility(View.GONE);
			}
			recordAdapter.addAll(filtered);
		}else{
			noResultView.setVisibility(View.VISIBLE);
		}
	}
	
	private void setCalendarMarks(String date, List<BloodPressure> list){
		if(!TextUtils.isEmpty(date)){
			// The year and month are parsed from "yyyy-MM"; one is subtracted because Calendar
			// months start at zero, so "03" becomes index 2.
			calendarView.setSelectedDate(Integer.parseInt(date.split("-")[0]), Integer.parseInt(date.split("-")[1])-1, 0);
		}
		if(list != null && !list.isEmpty()){
			days.clear();
			for(int i=0;i<list.size();i++){
				BloodPressure record = list.get(i);
				// A record whose inspect date equals the previous one is skipped. For others, a
				// later record on the same day overwrites the earlier mark, so each day shows the
				// last distinct record in list order.
				if(i == 0 || !record.getInspectDate().equals(list.get(i-1).getInspectDate())){
					// Only the first 10 characters, yyyy-MM-dd, are used to find the day.
					String[] items = record.getInspectDate().substring(0, 10).split("-");
					if(items.length >= 3){
						// strip a leading zero from the day of month
						String day = items[2].startsWith("0")?items[2].substring(items[2].indexOf("0")+1):items[2];
						days.put(Integer.parseInt(day), record.getMetricsAttributeMap().getHighPressure()+"/"+record.getMetricsAttributeMap().getLowPressure());
					}
				}
			}
			calendarView.setDaysHasThingList(days);
		}else{
			// A null or empty list clears every mark.
			calendarView.setDaysHasThingList(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_switch_calendar_and_chart:
			// The chart gets "month-day" only when both parts are set; otherwise it gets null.
			String selectedData = null;
			if(!TextUtils.isEmpty(selectedMonth) && !TextUtils.isEmpty(selectedDay)){
				selectedData = selectedMonth + "-" + selectedDay;
			}
			ActivityUtils.startHealthLogChartActivity(mActivity, accountId, HealthLogType.BLOODPRESSURE, selectedData);
			break;
		case R.id.view_title_bar_left_btn_iv:
			finish();
			break;
		case R.id.tv_record_pressure:
			showRecordPopWidow(null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The popup is created once and reused, and each call replaces its listener, so the latest
	 * callback wins.
	 */
	private void showRecordPopWidow(final ValuesCallback callback){
		if(recordPopup == null){
			recordPopup = new BloodPressurePopupView(mActivity);
		}
		recordPopup.setOnSetSuccessListener(new ParamsConsumer(){

			@Override
			public void applyParams(Map<String, Object> params) {
				if(params != null && !params.isEmpty()){
					// Results without a timestamp are ignored. With a callback, the high and low
					// values go to the editor; without one, they are saved as a new record at the
					// popup's timestamp.
					if(params.containsKey("key_current_time_stamp")){
						if(callback != null){
							callback.onValuesSet(new String[]{(String) params.get("key_blood_pressure_high"), (String) params.get("key_blood_pressure_low")});
						}else{
							saveBloodPressure(DateUtils.formatDateTime((Long)params.get("key_current_time_stamp")),
									(String) params.get("key_blood_pressure_high"),
									(String) params.get("key_blood_pressure_low"));
						}
					}
				}
			}
			
		});
		recordPopup.show();
		setPopupDate();
	}
	
	/**
	 * Presets the popup to the selected day. If selectedMonth is still null, the string "null-07"
	 * splits into two parts, so the popup gets a null date; the same happens when selectedDay is
	 * empty.
	 */
	private void setPopupDate(){
		Calendar calendar = Calendar.getInstance();
		String selectedDate = selectedMonth + "-" + selectedDay;
		String[] dates = selectedDate.split("-");
		if(dates == null || dates.length <= 2 || TextUtils.isEmpty(selectedDay)){
			recordPopup.setDate(null);
		}else{
			calendar.set(Integer.parseInt(dates[0]), Integer.parseInt(dates[1])-1, Integer.parseInt(dates[2]));
			recordPopup.setDate(calendar);
		}
	}
	
	/**
	 * Puts the map in the first attribute slot of uploadHealthLog, then on success refetches the
	 * month taken from the saved date and refilters the list for selectedDay.
	 */
	private void saveBloodPressure(final String date, String bloodpressureHigh, String bloodpressureLow){
		progressDialog.show();
		HashMap<String, Object> metricsAttributeMap = new HashMap<String, Object>();
		metricsAttributeMap.put("highPressure", bloodpressureHigh);
		metricsAttributeMap.put("lowPressure", bloodpressureLow);
		BusinessLogic.uploadHealthLog(HealthLogType.BLOODPRESSURE.getmMetricsId(), date, accountId, sessionId, metricsAttributeMap, null, null, null, null, null, new ResultCallback<JSONObject>(){

			@Override
			public void onSuccess(JSONObject result) {
				progressDialog.dismiss();
				ToastUtils.showBottom(mActivity, "保存成功");
				fetchRecords(DateUtils.extractYearMonth(date), true);
			}

			@Override
			public void onFail(int errorCode, String errMsg) {
				progressDialog.dismiss();
				ToastUtils.showBottom(mActivity, "保存失败,请稍后再试");
			}});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onActionArrived(int what, String message) {
		super.onActionArrived(what, message);
	}

	private class BloodPressureRecordAdapter extends ListDataAdapter<BloodPressure>{

		public BloodPressureRecordAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row for each position and wires its edit and delete buttons to that
			// row's record.
			View view = mInflater.inflate(R.layout.list_view_item_health_log_record_list, null);
			final BloodPressure record = getItem(position);
			
			if(view != null){
				TextView recordTime = (TextView) view.findViewById(R.id.list_view_item_health_log_record_time);
				TextView recordValue = (TextView) view.findViewById(R.id.list_view_item_health_log_record_value);
				TextView recordTips = (TextView) view.findViewById(R.id.list_view_item_health_log_record_tips);
				ImageView recordEdit = (ImageView) view.findViewById(R.id.list_view_item_health_log_record_edit);
				ImageView recordDelete = (ImageView) view.findViewById(R.id.list_view_item_health_log_record_delete);
				
				String date = record.getInspectDate();
				// Dates longer than 10 characters are shown as the date, then a line break, then
				// the text after index 10 (the separator at index 10 is dropped).
				recordTime.setText(record.getInspectDate().length()>10?(record.getInspectDate().substring(0, 10) + "\n"
						+ record.getInspectDate().substring(11)):date);
				recordValue.setText(record.getMetricsAttributeMap().getHighPressure()+"/"+record.getMetricsAttributeMap().getLowPressure());
				// The high and low readings are classified into a label, which getCheckColor turns
				// into the tip color.
				String tips = AppHelper.classifyBloodPressure(record.getMetricsAttributeMap().getHighPressure(), record.getMetricsAttributeMap().getLowPressure());
				recordTips.setText(tips);
				recordTips.setTextColor(getCheckColor(tips));
				recordEdit.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						showRecordPopWidow(new ValuesCallback(){

							@Override
							public void onValuesSet(String[] values) {
								// Sends the edited values under the record's row key through the
								// base BLOODPRESSURE case. Success refetches selectedMonth, whose
								// own callbacks dismiss the dialog.
								saveRecord(record.getRowKey(), HealthLogType.BLOODPRESSURE, values, new ResultCallback<JSONObject>(){

									@Override
									public void onSuccess(JSONObject result) {
										fetchRecords(selectedMonth, true);
									}

									@Override
									public void onFail(int errorCode, String errMsg) {
										progressDialog.dismiss();
										ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errMsg)?"更新失败，请稍后再试": errMsg);
									}

								});
							}
							
						});
					}
					
				});
				recordDelete.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Deletion asks for confirmation first; on success the month is refetched
						// and the day list refiltered.
						deleteRecord(record.getRowKey(), HealthLogType.BLOODPRESSURE, new ResultCallback<JSONObject>(){

							@Override
							public void onSuccess(JSONObject result) {
								fetchRecords(selectedMonth, true);
							}

							@Override
							public void onFail(int errorCode, String errMsg) {
								progressDialog.dismiss();
								ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errMsg)?"删除失败，请稍后再试": errMsg);
							}
							
						});
					}
					
				});
			}
			
			return view;
		}
	}
	
}
