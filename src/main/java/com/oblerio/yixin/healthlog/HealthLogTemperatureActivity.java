/*
 * Shows a month calendar of temperature log entries with a list of the entries for one chosen day,
 * and lets the user add, edit or delete entries through a popup. Picking a month in the gallery
 * sets selectedDate, takes the list from BusinessLogic.getHealthLogsByMonth, then calls
 * loadTemperatures, whose callback replaces the shared temperatures list and redraws the calendar
 * marks. Tapping a calendar day sets selectedDay, and showRecordsForDate filters temperatures by a
 * "month-day" prefix into the adapter. Saves, edits and deletes each end by calling
 * loadTemperatures with refresh true, so the day list is rebuilt from the new data.
 */
package com.oblerio.yixin.healthlog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.core.model.Temperature;
import com.oblerio.yixin.healthlog.view.DateSelectedGalleryView;
import com.oblerio.yixin.healthlog.view.TemperatureWeightIndicatorView;
import com.oblerio.yixin.healthlog.view.TemperaturePopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HealthLogTemperatureActivity extends AbsHealthLogActivity implements View.OnClickListener {

    private ScrollView scrollView;
    private NoScrollListView recordListView;
    private RecordListAdapter recordAdapter;
    private TemperatureWeightIndicatorView indicatorView;
    private DateSelectedGalleryView dateGallery;
    private MonthDateView calendarView;
    private ImageView backButton;
    private TextView recordButton;
    private ImageView switchButton;
    private TemperaturePopupWindow inputPopup;

    /**
     * Month string in "yyyy-MM" form, set only when a gallery item is selected; it is the month
     * that edits, deletes and the chart button use.
     */
    private String selectedDate;
    /**
     * Day of month as a two-digit string, combined with a month to make the "yyyy-MM-dd" prefix
     * used for filtering and for the popup date; null after a later month change clears the day.
     */
    private String selectedDay;
    private View noResultView;
    /**
     * Entries for the displayed month; replaced by the gallery listener, loadInitialData and each
     * fetch callback, and read by showRecordsForDate.
     */
    private List<Temperature> temperatures = new ArrayList<Temperature>();
    /**
     * Calendar marks: day number mapped to that day's temperature text, rebuilt by
     * refreshCalendarMarks.
     */
    private HashMap<Integer, String> daysWithRecords = new HashMap<>();

    /**
     * Lets the first gallery selection keep the day that loadInitialData set to today.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_log_temperature);
        // loadData must run first, because loadInitialData uses calendarView, recordAdapter and
        // noResultView, which it binds.
        loadData();
        loadInitialData();
    }

    @Override
    protected void loadData() {
        super.loadData();
        scrollView = (ScrollView) findViewById(R.id.health_log_temperature_scroll_view);
        noResultView = findViewById(R.id.view_no_result);
        recordListView = (NoScrollListView) findViewById(R.id.record_list_view);
        recordAdapter = new RecordListAdapter(mActivity);
        recordListView.setAdapter(recordAdapter);
        dateGallery = (DateSelectedGalleryView) findViewById(R.id.health_log_dateselectedgalleryview);
        dateGallery.setDates(DateUtils.listMonths(2013, 1));
        indicatorView = (TemperatureWeightIndicatorView) findViewById(R.id.view_temperature);
        indicatorView.setType(0);
        switchButton = (ImageView) findViewById(R.id.iv_switch_calendar_and_chart);
        backButton = (ImageView) findViewById(R.id.view_title_bar_left_btn_iv);
        recordButton = (TextView) findViewById(R.id.tv_record_temperature);
        switchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        // The same permission test in onAttachedToWindow decides whether the popup opens there, so
        // the record button and the automatic prompt appear together.
        if (!isOwnAccount && !docToHisPatient) {
            recordButton.setVisibility(View.GONE);
        }
        calendarView = (MonthDateView) findViewById(R.id.monthDateView);
        calendarView.setSelectedBGColor(this.getResources().getColor(R.color.bg_common_health_log_monthdateview_selected));
        dateGallery.setOnGalleryItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String date = dateGallery.getDates().get(i);
                date = DateUtils.normalizeYearMonth(date);
                selectedDate = date;
                // This list fills in the calendar before the fetch below answers; an empty or null
                // result leaves the previous marks until the callback redraws them.
                temperatures = (List<Temperature>) BusinessLogic.getHealthLogsByMonth(HealthLogType.TEMPERATURE, date);
                if (temperatures != null && !temperatures.isEmpty()) {
                    refreshCalendarMarks(date, temperatures);
                }
                // Must run before loadTemperatures so a new month starts with no day chosen,
                // except on the first selection.
                clearDaySelection();
                // refresh is false, so the day list is not rebuilt when the fetch returns; only
                // the calendar marks are.
                loadTemperatures(date, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        calendarView.setDateClick(new MonthDateView.DateClickListener() {
            @Override
            public void onDateClick(int day) {
                selectedDay = DateUtils.padTwoDigits(day);
                // Filters the list already held for selectedDate; no fetch is made for a day tap.
                showRecordsForDate(selectedDate);
            }
        });
        // The ScrollView takes focus before its children, and the touch listener gives it focus on
        // each touch, so focus stays off the child views; returning false leaves the event to
        // scroll normally.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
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

    private void clearDaySelection() {
        // Only the first call skips clearing, so today's day from loadInitialData survives the
        // gallery's first selection, and every later month change drops the old day.
        if (!firstLoad) {
            calendarView.clearSelection();
            selectedDay = null;
        }
        firstLoad = false;

    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The record popup opens automatically only when shouldShowRecordPopup() returns false and
        // the viewer may record, matching the rule that hides the record button.
        if (!shouldShowRecordPopup() && (isOwnAccount || docToHisPatient)) {
            showRecordPopWidow(null);
            ToastUtils.showBottom(mActivity, "请记录体温数据");
        }
    }

    /**
     * Starts on the current month and today's day, showing the list at once and then fetching with
     * refresh true so the day list is rebuilt from the fetched entries.
     */
    private void loadInitialData() {
        Calendar calendar = Calendar.getInstance();
        String strMonth = DateUtils.formatYearMonth(calendar.getTimeInMillis());
        selectedDay = DateUtils.padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));
        temperatures = (List<Temperature>) BusinessLogic.getHealthLogsByMonth(HealthLogType.TEMPERATURE, strMonth);
        refreshCalendarMarks(strMonth, temperatures);
        showRecordsForDate(strMonth);
        loadTemperatures(strMonth, true);
    }

    /**
     * @param dateYearMonth format: yyyy-MM
     */
    private void showRecordsForDate(String dateYearMonth) {
        // The list is cleared first, so an empty month leaves no rows from an earlier day.
        recordAdapter.clear();
        if (temperatures == null || temperatures.isEmpty()) {
            noResultView.setVisibility(View.VISIBLE);
            return;
        }
        final List<Temperature> filterTemperature = new ArrayList<>();
        // Prefix match: for month "Y-03" and selectedDay "05" the prefix is "Y-03-05", which
        // matches an inspect date of "Y-03-05 08:30:00" but not "Y-03-15".
        String dateToMatch = dateYearMonth + "-" + selectedDay;
        for (Temperature temperature : temperatures) {
            if (temperature.getInspectDate().startsWith(dateToMatch)) {
                filterTemperature.add(temperature);
            }
        }
        if (filterTemperature.isEmpty()) {
            noResultView.setVisibility(View.VISIBLE);
        } else {
            noResultView.setVisibility(View.GONE);
        }
        recordAdapter.addAll(filterTemperature);
    }

    private void refreshCalendarMarks(String date, List<Temperature> list) {
        if (!TextUtils.isEmpty(date)) {
            // Year and month are split from the "yyyy-MM" string; the month is lowered by one
            // because Calendar months count from zero, so "Y-03" becomes month 2, and the day
            // argument is passed as 0.
            calendarView.setSelectedDate(Integer.parseInt(date.split("-")[0]), Integer.parseInt(date.split("-")[1]) - 1, 0);
        }
        if (list == null || list.isEmpty()) {
            calendarView.setDaysHasThingList(null);
        } else {
            // Cleared only when there are entries; an empty list passes null to the calendar
            // instead.
            daysWithRecords.clear();
            for (int i = 0; i < list.size(); i++) {
                Temperature temperature = list.get(i);
                // skip a record whose date equals the previous record's date
                boolean isTheSameDate = i != 0 && temperature.getInspectDate().equals(list.get(i-1).getInspectDate());
                if (isTheSameDate) {
                    continue;
                }
                // Only dates of 10 or 19 characters are marked; their first ten characters are
                // split on "-" and the third part is the day.
                if (temperature.getInspectDate().length() == 10 || temperature.getInspectDate().length() == 19) {
                    String temp = temperature.getInspectDate().substring(0, 10);
                    String[] tempArr = temp.split("-");
                    if (tempArr.length >= 3) {
                        // A leading zero is removed before parsing, so "05" becomes "5" and key 5,
                        // while "10" is kept whole.
                        String day = tempArr[2].startsWith("0") ? tempArr[2].substring(tempArr[2].indexOf("0") + 1) : tempArr[2];
                        daysWithRecords.put(Integer.parseInt(day), temperature.getMetricsAttributeMap().getTemperature());
                    }
                }
            }
            calendarView.setDaysHasThingList(daysWithRecords);
        }
    }

    /**
     * Shows the progress dialog and fetches the month's entries; on success the fetched list
     * becomes the shared temperatures list, the calendar is redrawn for date, and the day list is
     * rebuilt only when refresh is true.
     */
    private void loadTemperatures(final String date, final boolean refresh) {
        progressDialog.show();
        BusinessLogic.fetchHealthLogs(HealthLogType.TEMPERATURE.getmMetricsId(), date, maxLength, accountId,
                sessionId, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResult((List<?>) result);
                    }

                    public void handleResult(List<?> temperatures) {
                        progressDialog.dismiss();
                        // The parameter hides the field of the same name, so the outer instance is
                        // named to replace the shared list.
                        HealthLogTemperatureActivity.this.temperatures = (List<Temperature>) temperatures;
                        refreshCalendarMarks(date, HealthLogTemperatureActivity.this.temperatures);
                        if (refresh) {
                            showRecordsForDate(date);
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        progressDialog.dismiss();
                        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(message) ? "网络异常" : message);
                    }
                });
    }

    /**
     * Builds one row per entry of the chosen day, with time, value, a status label and edit and
     * delete buttons bound to that entry's row key.
     */
    private class RecordListAdapter extends ListDataAdapter<Temperature> {

        public RecordListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused, so no old state
            // carries between rows.
            View item = mInflater.inflate(R.layout.list_view_item_health_log_record_list, null);
            final Temperature temperature = getItem(position);
            if (item == null) {
                return item;
            }
            TextView timeView = (TextView) item.findViewById(R.id.list_view_item_health_log_record_time);
            TextView valueView = (TextView) item.findViewById(R.id.list_view_item_health_log_record_value);
            TextView statusView = (TextView) item.findViewById(R.id.list_view_item_health_log_record_tips);
            ImageView editButton = (ImageView) item.findViewById(R.id.list_view_item_health_log_record_edit);
            ImageView deleteButton = (ImageView) item.findViewById(R.id.list_view_item_health_log_record_delete);
            String str = temperature.getInspectDate();
            // A longer date is broken into two lines: the first ten characters, then everything
            // after index 11, dropping the separator between them; "Y-03-05 08:30:00" shows as
            // "Y-03-05" over "08:30:00".
            if (temperature.getInspectDate().length() > 10) {
                str = temperature.getInspectDate().substring(0, 10) + "\n"
                        + temperature.getInspectDate().substring(11);
            }
            timeView.setText(str);
            valueView.setText(temperature.getMetricsAttributeMap().getTemperature());
            // The same classified text sets both the label and its colour, so the two always
            // agree.
            String status = AppHelper.classifyTemperature(temperature.getMetricsAttributeMap().getTemperature());
            statusView.setText(status);
            statusView.setTextColor(getStatusColor(status));
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing a callback makes the popup send only the entered value back, which
                    // is saved against this entry's row key instead of as a new entry.
                    showRecordPopWidow(new ValuesCallback() {
                        @Override
                        public void onValuesSet(String[] values) {
                            saveRecord(temperature.getRowKey(), HealthLogType.TEMPERATURE, values, new ResultCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    handleResult((JSONObject) result);
                                }

                                public void handleResult(JSONObject result) {
                                    // Reloads the month held in selectedDate with refresh true, so
                                    // the edited row shows the new value.
                                    loadTemperatures(selectedDate, true);
                                }

                                @Override
                                public void onFail(int code, String message) {
                                    progressDialog.dismiss();
                                    ToastUtils.showBottom(mActivity, TextUtils.isEmpty(message) ? "更新失败，请稍后再试" : message);
                                }
                            });
                        }
                    });
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteRecord(temperature.getRowKey(), HealthLogType.TEMPERATURE, new ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            handleResult((JSONObject) result);
                        }

                        public void handleResult(JSONObject result) {
                            // Reloads the month held in selectedDate with refresh true, so the
                            // deleted row disappears and its calendar mark is recomputed.
                            loadTemperatures(selectedDate, true);
                        }

                        @Override
                        public void onFail(int code, String message) {
                            progressDialog.dismiss();
                            ToastUtils.showBottom(mActivity, TextUtils.isEmpty(message) ? "删除失败，请稍后再试" : message);
                        }
                    });
                }
            });

            return item;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_switch_calendar_and_chart:
                String date = null;
                // The chart gets a full "yyyy-MM-dd" date only when both a month and a day are
                // chosen; otherwise it gets null.
                if (!TextUtils.isEmpty(selectedDate) && !TextUtils.isEmpty(selectedDay)) {
                    date = selectedDate + "-" + selectedDay;
                }
                ActivityUtils.startHealthLogChartActivity(mActivity, accountId, HealthLogType.TEMPERATURE, date);
                break;
            case R.id.tv_record_temperature:
                showRecordPopWidow(null);
                break;
            case R.id.view_title_bar_left_btn_iv:
                finish();
                break;
        }
    }

    /**
     * One popup is created and reused; each call replaces its success listener, so the most recent
     * caller decides whether the values edit an entry or create one.
     */
    private void showRecordPopWidow(final ValuesCallback valuesCallback) {
        if (inputPopup == null) {
            inputPopup = new TemperaturePopupWindow(mActivity);
        }
        inputPopup.setOnSetSuccessListener(new ParamsConsumer() {
            @Override
            public void applyParams(Map<String, Object> params) {
                // Both the timestamp and the temperature must be present; otherwise the input is
                // dropped without saving.
                if (params == null || params.isEmpty() || !params.containsKey("key_current_time_stamp") || !params.containsKey("key_temperature")) {
                    return;
                }
                if (valuesCallback != null) {
                    valuesCallback.onValuesSet(new String[]{(String) params.get("key_temperature")});
                } else {
                    // With no callback, a new entry is saved with the popup's timestamp formatted
                    // as a date-time.
                    saveTemperature((DateUtils.formatDateTime((Long) params.get("key_current_time_stamp"))), (String) params.get("key_temperature"));
                }

            }
        });
        inputPopup.show();
        // Runs after show() so the popup's date follows the chosen month and day.
        syncPopupDate();
    }

    private void syncPopupDate() {
        Calendar today = Calendar.getInstance();
        // When selectedDate is null this is "null-05", which splits into two parts and sets no
        // date; when selectedDay is null the split gives three parts, so the isEmpty test catches
        // it.
        String date = selectedDate + "-" + selectedDay;
        String[] strDate = date.split("-");
        if (strDate == null || strDate.length <= 2 || TextUtils.isEmpty(selectedDay)) {
            inputPopup.setDate(null);
        } else {
            // The month is lowered by one for Calendar, so "Y-03-05" sets the third month, day 5,
            // in the popup.
            today.set(Integer.parseInt(strDate[0]), Integer.parseInt(strDate[1]) - 1, Integer.parseInt(strDate[2]));
            inputPopup.setDate(today);
        }
    }


    /**
     * Sends a new entry whose only metric attribute is the temperature text, keyed "temperature";
     * on success the month of the saved date-time is reloaded with refresh true.
     */
    private void saveTemperature(final String date, final String temperature) {
        progressDialog.show();
        HashMap<String, Object> metricsAttributes = new HashMap<String, Object>();
        metricsAttributes.put("temperature", temperature);
        BusinessLogic.submitHealthLog(HealthLogType.TEMPERATURE.getmMetricsId(), date,
                accountId, sessionId, null, null, null, metricsAttributes, null, null, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResult((JSONObject) result);
                    }

                    public void handleResult(JSONObject result) {
                        progressDialog.dismiss();
                        ToastUtils.showBottom(mActivity, "保存成功");
                        // Reloads the month of the saved entry, not selectedDate, so the new
                        // entry's month is fetched even if another month is on screen.
                        loadTemperatures(DateUtils.extractYearMonth(date), true);
                    }

                    @Override
                    public void onFail(int code, String message) {
                        progressDialog.dismiss();
                        ToastUtils.showBottom(mActivity, "保存失败,请稍后再试");
                    }
                }
        );

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int action, String s) {
        super.onActionArrived(action, s);
    }
}
