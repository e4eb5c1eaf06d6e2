/*
 * Shows a month of weight records as a month gallery, a day calendar and a record list, and lets
 * allowed viewers add, edit and delete weights and record height. Picking a month reads that
 * month's weights, marks days on the calendar and starts a network fetch. Picking a day filters
 * the shared weights list into the adapter by date prefix. The fields weights, selectedDate and
 * selectedDay are read by every path: each fetch replaces weights and redraws the marks, but
 * rebuilds the list only when asked. Weight changes end by reloading a month; height saves end by
 * refetching the latest height, which the BMI tips read.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.component.NoScrollListView;
import com.oblerio.yixin.common.component.calendarview.MonthDateView;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.core.model.Height;
import com.oblerio.yixin.core.model.Weight;
import com.oblerio.yixin.healthlog.view.DateSelectedGalleryView;
import com.oblerio.yixin.healthlog.view.HeightPopupWindow;
import com.oblerio.yixin.healthlog.view.TemperatureWeightIndicatorView;
import com.oblerio.yixin.healthlog.view.WeightPopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 体重界面
 */

public class HealthLogWeightActivity extends AbsHealthLogActivity implements View.OnClickListener {
    private ImageView switchButton;
    private LinearLayout calendarContainer;
    private DateSelectedGalleryView dateGallery;
    private MonthDateView monthDateView;
    private WeightRecordAdapter recordAdapter;
    private WeightPopupWindow weightPopup;
    private HeightPopupWindow heightPopup;
    private ImageView heightRecordButton;
    private ScrollView scrollView;
    /**
     * Year-month of the month picked in the gallery, as returned by DateUtils.normalizeYearMonth;
     * stays null until the gallery first reports a selection.
     */
    private String selectedDate;
    /**
     * Day picked on the calendar, or null after a month change clears it; it is joined as
     * selectedDate + "-" + selectedDay to match the start of record inspect dates.
     */
    private String selectedDay;
    private TemperatureWeightIndicatorView bmiIndicatorView;
    private TextView heightValueView;
    private NoScrollListView recordListView;
    private View noResultView;
    private ImageView titleBarLeftButton;
    private TextView recordWeightView;
    /**
     * Latest height record. It feeds the height text, the height popup's start value and the BMI
     * tips, and may be null when none was passed in or fetched.
     */
    private Height height;

    /**
     * Weight records of the month on screen, replaced as a whole by each synchronous month read
     * and each fetch; every reader checks it for null or empty first.
     */
    private List<Weight> weights = new ArrayList<>();
    /**
     * Day of month parsed from inspect dates, mapped to that day's weight text; rebuilt by
     * updateMarks and handed to the calendar to mark days.
     */
    private HashMap<Integer, String> weightByDay = new HashMap<>();
    /**
     * True until the gallery's first selection, so that selection keeps the day chosen by
     * initToday.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_log_weight);
        if (getIntent() != null) {
            // Height handed over by the caller; if absent, the text shows 0 and BMI is computed
            // without a height.
            height = (Height) getIntent().getSerializableExtra("extra_height");
        }
        // Views and listeners must be bound first, because initToday writes to the calendar, the
        // adapter and the no-result view.
        loadData();
        initToday();
    }

    @Override
    protected void loadData() {
        super.loadData();
        noResultView = findViewById(R.id.view_no_result);
        heightRecordButton = (ImageView) findViewById(R.id.iv_record_height);
        scrollView = (ScrollView) findViewById(R.id.health_log_weight_scroll_view);
        recordListView = (NoScrollListView) findViewById(R.id.record_list_view);
        recordAdapter = new WeightRecordAdapter(mActivity);
        recordListView.setAdapter(recordAdapter);
        dateGallery = (DateSelectedGalleryView) findViewById(R.id.health_log_dateselectedgalleryview);
        // The gallery's entries come from DateUtils.listMonths(2013, 1); each selection below
        // normalizes its entry to the year-month string used everywhere else.
        dateGallery.setDates(DateUtils.listMonths(2013, 1));
        bmiIndicatorView = (TemperatureWeightIndicatorView) findViewById(R.id.view_bmi);
        bmiIndicatorView.setType(1);
        heightValueView = (TextView) findViewById(R.id.tv_height_value);
        switchButton = (ImageView) findViewById(R.id.iv_switch_calendar_and_chart);
        titleBarLeftButton = (ImageView) findViewById(R.id.view_title_bar_left_btn_iv);
        recordWeightView = (TextView) findViewById(R.id.tv_record_weight);
        switchButton.setOnClickListener(this);
        titleBarLeftButton.setOnClickListener(this);
        recordWeightView.setOnClickListener(this);
        // Viewers who are neither the account owner nor a doctor viewing their patient cannot add
        // weights, and the height text and button are disabled.
        if (!isOwnAccount && !docToHisPatient) {
            recordWeightView.setVisibility(View.GONE);
            heightValueView.setEnabled(false);
            heightRecordButton.setEnabled(false);
        }
        calendarContainer = (LinearLayout) findViewById(R.id.ll_health_log_calendar_view);
        monthDateView = (MonthDateView) findViewById(R.id.monthDateView);
        monthDateView.setSelectedBGColor(getResources().getColor(R.color.bg_common_health_log_monthdateview_selected));
        // Only the part before the decimal point is shown, e.g. "172.5" becomes "172"; with no
        // height value it shows "0".
        heightValueView.setText(height != null && height.getMetricsAttributeMap() != null && height.getMetricsAttributeMap().getHeight() != null ? height.getMetricsAttributeMap().getHeight().split("\\.")[0] : "0");
        heightValueView.setOnClickListener(this);
        dateGallery.setOnGalleryItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String date = DateUtils.normalizeYearMonth(dateGallery.getDates().get(position));
                selectedDate = date;
                // A synchronous read, so marks can appear before the fetch started by loadRecords
                // below returns.
                weights = (List<Weight>) BusinessLogic.getHealthLogsByMonth(HealthLogType.WEIGHT, date);
                // Marks are redrawn here only when the read found records; the fetch redraws them
                // once it succeeds.
                if (weights != null && !weights.isEmpty()) {
                    refreshMarks(date);
                }
                resetSelectionIfNeeded();
                // false: the fetch updates weights and marks but leaves the list, which
                // resetSelectionIfNeeded has just emptied or initToday has filled.
                loadRecords(date, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        monthDateView.setDateClick(new MonthDateView.DateClickListener() {
            @Override
            public void onDateClick(int day) {
                // Kept as the padded text, since updateRecordList and applyPopupDate both join it
                // after selectedDate to build a date.
                selectedDay = DateUtils.padTwoDigits(day);
                updateRecordList(selectedDate);

            }
        });
        heightRecordButton.setOnClickListener(this);
        // The scroll view takes focus ahead of its children and requests it on every touch;
        // returning false lets the touch go on to scroll.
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

    /**
     * The first month selection keeps the day that initToday chose. Every later month change
     * clears the day, the calendar highlight and the list.
     */
    private void resetSelectionIfNeeded() {
        if (!firstLoad) {
            monthDateView.clearSelection();
            selectedDay = null;
            // With selectedDay null the filter prefix ends in "-null", which matches no record, so
            // the list is empty and the no-result view shows.
            updateRecordList(selectedDate);
        }
        firstLoad = false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The prompt and popup appear only when shouldShowRecordPopup returns false and the viewer
        // may record; a null callback makes the popup save a new weight.
        if (!shouldShowRecordPopup()) {
            if (isOwnAccount || docToHisPatient) {
                showRecordPopWidow(null);
                ToastUtils.showBottom(mActivity, "请记录体重数据");
            }
        }
    }

    private void initToday() {
        Calendar calendar = Calendar.getInstance();
        // selectedDate is not set here; the gallery's first selection sets it and, through
        // firstLoad, keeps this selectedDay.
        String currentYearMonth = DateUtils.formatYearMonth(calendar.getTimeInMillis());
        selectedDay = DateUtils.padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));
        weights = (List<Weight>) BusinessLogic.getHealthLogsByMonth(HealthLogType.WEIGHT, currentYearMonth);
        refreshMarks(currentYearMonth);
        // Filters the synchronously read records for today, then fetches; the fetch passes
        // refreshList true, so the list is rebuilt again when it returns.
        updateRecordList(currentYearMonth);
        loadRecords(currentYearMonth, true);
    }

    private void refreshMarks(String yearMonth2Mark) {
        updateMarks(yearMonth2Mark, weights);
    }

    /**
     * Moves the calendar to a "yyyy-MM" month and marks each day with a weight. Splitting on "-"
     * gives the year and a zero-based month, e.g. "03" becomes 2; the day passed is 0. An empty
     * string leaves the calendar's month as it was; null or empty weights clear all marks.
     */
    private void updateMarks(String yearMonth2Mark, List<Weight> weights) {
        int year2Mark;
        int month2Mark;
        if (TextUtils.isEmpty(yearMonth2Mark)) {
        } else {
            year2Mark = Integer.parseInt(yearMonth2Mark.split("-")[0]);
            month2Mark = Integer.parseInt(yearMonth2Mark.split("-")[1]) - 1;
            monthDateView.setSelectedDate(year2Mark, month2Mark, 0);
        }
        if (weights == null || weights.isEmpty()) {
            monthDateView.setDaysHasThingList(null);
        } else {
            weightByDay.clear();
            int size = weights.size();
            for (int i = 0; i < size; i++) {
                Weight weight = weights.get(i);
                // Skips a record whose full inspect date equals the one just before it. Records on
                // the same day at other times still reach put, and the later one replaces the
                // earlier value for that day.
                if (i == 0 || !weight.getInspectDate().equals(weights.get(i - 1).getInspectDate())) {
                    // Takes the first 10 characters and splits them; a day part "05" loses its
                    // leading zero, becoming "5" and then the key 5.
                    String[] inspectDate = weight.getInspectDate().substring(0, 10).split("-");
                    if (inspectDate.length >= 3) {
                        String day = inspectDate[2];
                        if (day.startsWith("0")) {
                            day = day.substring(day.indexOf("0") + 1);
                        }
                        weightByDay.put(Integer.parseInt(day), weight.getMetricsAttributeMap().getWeight());
                    }
                }
            }
            monthDateView.setDaysHasThingList(weightByDay);
        }

    }

    /**
     * Rebuilds the list from records whose inspect date starts with yearMonth + "-" + selectedDay,
     * so day "05" matches any time on that day. The adapter is cleared first, and the no-result
     * view shows when there are no weights or none match.
     */
    private void updateRecordList(String yearMonth) {
        recordAdapter.clear();
        if (weights == null || weights.isEmpty()) {
            noResultView.setVisibility(View.VISIBLE);
        } else {
            List<Weight> filtered = new ArrayList<>();
            String targetDateDay = yearMonth + "-" + selectedDay;
            for (Weight weight : weights) {
                if (weight.getInspectDate().startsWith(targetDateDay)) {
                    filtered.add(weight);
                }
            }
            if (filtered.isEmpty()) {
                noResultView.setVisibility(View.VISIBLE);
            } else {
                noResultView.setVisibility(View.GONE);
            }
            recordAdapter.addAll(filtered);
        }

    }

    /**
     * Fetches a month of weights from the server under the progress dialog. On success the result
     * replaces the shared weights list and the marks are redrawn for yearMonth; the list is
     * rebuilt only when refreshList is true. On failure the server's message is shown, or a
     * network-error text when it is empty, and weights keeps its old contents.
     */
    private void loadRecords(final String yearMonth, final boolean refreshList) {
        progressDialog.show();
        BusinessLogic.fetchHealthLogs(HealthLogType.WEIGHT.getmMetricsId(), yearMonth, maxLength, accountId, sessionId, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleRecords((List<Weight>) data);

            }

            public void handleRecords(List<Weight> weights) {
                progressDialog.dismiss();
                // Later day clicks filter this field, so it must hold the month just fetched.
                HealthLogWeightActivity.this.weights = weights;
                refreshMarks(yearMonth);
                if (refreshList) {
                    updateRecordList(yearMonth);
                }
            }

            @Override
            public void onFail(int errorId, String errorMessage) {
                progressDialog.dismiss();
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMessage) ? "网络异常" : errorMessage);

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_switch_calendar_and_chart:
                // The chart gets selectedDate-selectedDay only when both a month and a day are
                // chosen, otherwise null.
                String dateTime = null;
                if (!TextUtils.isEmpty(selectedDate) && !TextUtils.isEmpty(selectedDay)) {
                    dateTime = selectedDate + "-" + selectedDay;
                }
                ActivityUtils.startHealthLogChartActivity(mActivity, accountId,
                        HealthLogType.WEIGHT, dateTime);
                break;
            case R.id.view_title_bar_left_btn_iv:
                finish();
                break;
            case R.id.tv_record_weight:
                showRecordPopWidow(null);
                break;
            case R.id.iv_record_height:
                showHeightPopup();
                break;
            default:
                break;
        }

    }

    private void showRecordPopWidow(final ValuesCallback callback) {
        if (weightPopup == null) {
            weightPopup = new WeightPopupWindow(mActivity);
        }
        // The listener is replaced on every call, so the reused popup serves whichever caller
        // opened it last: an edit callback, or a new save when callback is null.
        weightPopup.setOnSetSuccessListener(new ParamsConsumer() {
            @Override
            public void applyParams(Map<String, Object> params) {
                if (params == null || params.isEmpty()) {
                    return;
                }
                // Both the timestamp and the weight must be present; anything else is ignored
                // without feedback.
                if (!params.containsKey("key_current_time_stamp") || !params.containsKey("key_weight")) {
                    return;
                }
                // An edit gets only the weight; the popup's timestamp is dropped.
                if (callback != null) {
                    callback.onValuesSet(new String[]{(String) params.get("key_weight")});
                    return;
                }
                saveWeight(DateUtils.formatDateTime((Long) params.get("key_current_time_stamp")), (String) params.get("key_weight"));
            }
        });
        weightPopup.show();
        // Runs after show, presetting the popup's date to the selected day.
        applyPopupDate();
    }

    /**
     * Presets the popup date from selectedDate and selectedDay. Calendar months are zero-based,
     * hence the - 1, and set keeps the current time of day. With no day chosen, or with
     * selectedDate null (the text "null-05" splits into only two parts), the popup gets null
     * instead.
     */
    private void applyPopupDate() {
        Calendar c = Calendar.getInstance();
        String[] p;
        int year2Mark;
        int month2Mark;
        int day2Mark;
        p = (selectedDate + "-" + selectedDay).split("-");
        if (p != null && p.length > 2 && !TextUtils.isEmpty(selectedDay)) {
            year2Mark = Integer.parseInt(p[0]);
            month2Mark = Integer.parseInt(p[1]) - 1;
            day2Mark = Integer.parseInt(p[2]);
            c.set(year2Mark, month2Mark, day2Mark);
            weightPopup.setDate(c);
        } else {
            weightPopup.setDate(null);
        }
    }

    /**
     * Uploads a new weight, placed in the weight parameter slot, for accountId. On success it
     * reloads the month taken from measuredAt, with the list rebuilt.
     */
    private void saveWeight(final String measuredAt, String weight) {
        progressDialog.show();
        Map<String, Object> metricsParams = new HashMap<>();
        metricsParams.put("weight", weight);
        BusinessLogic.uploadHealthLog(HealthLogType.WEIGHT.getmMetricsId(), measuredAt, accountId, sessionId, null, metricsParams, null, null, null, null, new ResultCallback() {

            @Override
            public void onSuccess(Object data) {
                handleSaved((JSONObject) data);
            }

            public void handleSaved(JSONObject data) {
                progressDialog.dismiss();
                ToastUtils.showBottom(mActivity, "保存成功");
                loadRecords(DateUtils.extractYearMonth(measuredAt), true);
            }

            @Override
            public void onFail(int errorId, String errorMessage) {
                progressDialog.dismiss();
                ToastUtils.showBottom(mActivity, "保存失败,请稍后再试");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Showing popups are dismissed here so they do not outlive the activity's window.
        if (weightPopup != null && weightPopup.isShowing()) {
            weightPopup.dismiss();
        }
        if (heightPopup != null && heightPopup.isShowing()) {
            heightPopup.dismiss();
        }
    }

    @Override
    public void onActionArrived(int actionId, String data) {
        super.onActionArrived(actionId, data);
    }

    /**
     * Row adapter for the selected day's weights; each row's edit and delete buttons act on that
     * row's record and then reload selectedDate.
     */
    private class WeightRecordAdapter extends ListDataAdapter<Weight> {

        public WeightRecordAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position; convertView is not reused.
            View view = mInflater.inflate(R.layout.list_view_item_health_log_record_list, null);
            final Weight weight = getItem(position);
            TextView timeContainer;
            TextView valueContainer;
            TextView tipContainer;
            ImageView editButton;
            ImageView deleteButton;

            if (view != null) {
                timeContainer = (TextView) view.findViewById(R.id.list_view_item_health_log_record_time);
                valueContainer = (TextView) view.findViewById(R.id.list_view_item_health_log_record_value);
                tipContainer = (TextView) view.findViewById(R.id.list_view_item_health_log_record_tips);
                editButton = (ImageView) view.findViewById(R.id.list_view_item_health_log_record_edit);
                deleteButton = (ImageView) view.findViewById(R.id.list_view_item_health_log_record_delete);
                String date = weight.getInspectDate();
                // An inspect date longer than 10 characters is shown as its first 10 characters
                // and, on a second line, everything after index 10; shorter values are shown as
                // they are.
                timeContainer.setText(weight.getInspectDate().length() > 10 ? weight.getInspectDate().substring(0, 10) + "\n" + weight.getInspectDate().substring(11) : date);
                valueContainer.setText(weight.getMetricsAttributeMap().getWeight());
                //显示标签
                String bmiValue = AppHelper.calculateBmi(height != null && height.getMetricsAttributeMap() != null && !TextUtils.isEmpty(height.getMetricsAttributeMap().getHeight()) ? height.getMetricsAttributeMap().getHeight() : null, weight.getMetricsAttributeMap().getWeight());
                String bmiText = AppHelper.classifyBmi(bmiValue);
                // A BMI of "0.0" leaves the tips text unset, but its colour is still set from the
                // classification.
                if (!TextUtils.equals("0.0", bmiValue)) {
                    tipContainer.setText(bmiValue + " " + bmiText);
                }
                tipContainer.setTextColor(getBodyShapeColor(bmiText));
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the shared popup with a callback, so the chosen weight goes to
                        // saveRecord under this row's key instead of creating a record; success
                        // reloads selectedDate with the list rebuilt.
                        showRecordPopWidow(new ValuesCallback() {
                            @Override
                            public void onValuesSet(String[] values) {
                                //修改体重
                                saveRecord(weight.getRowKey(), HealthLogType.WEIGHT, values, new ResultCallback() {

                                    @Override
                                    public void onSuccess(Object data) {
                                        handleUpdated((JSONObject) data);
                                    }

                                    public void handleUpdated(JSONObject data) {
                                        loadRecords(selectedDate, true);
                                    }

                                    @Override
                                    public void onFail(int errorId, String errorMessage) {
                                        progressDialog.dismiss();
                                        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMessage) ? "更新失败，请稍后再试" : errorMessage);

                                    }
                                });
                            }
                        });
                    }
                });
                // Deletes by row key on the first tap, with no confirmation, then reloads
                // selectedDate with the list rebuilt; failure shows the server message or a
                // fallback text.
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除体重
                        deleteRecord(weight.getRowKey(), HealthLogType.WEIGHT, new ResultCallback() {

                            @Override
                            public void onSuccess(Object data) {
                                handleDeleted((JSONObject) data);
                            }

                            public void handleDeleted(JSONObject data) {
                                loadRecords(selectedDate, true);
                            }

                            @Override
                            public void onFail(int errorId, String errorMessage) {
                                progressDialog.dismiss();
                                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMessage) ? "删除失败，请稍后再试" : errorMessage);
                            }
                        });
                    }
                });
            }


            return view;
        }

    }

    /**
     * Opens the height popup at the current height. The popup and its listener are created once;
     * later calls only pass the height again before showing. A valid result is saved with a
     * day-level timestamp from DateUtils.formatDay, while weight saves use formatDateTime.
     */
    private void showHeightPopup() {
        int currentHeight;
        // Integer part of the height, e.g. "172.5" gives 172; no height value gives 0.
        currentHeight = height != null && height.getMetricsAttributeMap() != null && height.getMetricsAttributeMap().getHeight() != null ? Integer.valueOf(height.getMetricsAttributeMap().getHeight().split("\\.")[0]) : 0;
        if (heightPopup == null) {
            heightPopup = new HeightPopupWindow(mActivity);
            heightPopup.findView(currentHeight);
            heightPopup.setOnSetSuccessListener(new ParamsConsumer() {
                @Override
                public void applyParams(Map<String, Object> params) {
                    if (params == null || params.isEmpty()) {
                        return;
                    }
                    if (!params.containsKey("key_current_time_stamp") || !params.containsKey("key_height")) {
                        return;
                    }
                    saveHeight(DateUtils.formatDay((Long) params.get("key_current_time_stamp")), (String) params.get("key_height"));
                }
            });

            heightPopup.show();
        } else {
            heightPopup.findView(currentHeight);
            heightPopup.show();
        }
    }

    /**
     * Uploads the height in the height parameter slot; success refetches the latest height so the
     * text and later BMI tips use it.
     */
    private void saveHeight(final String measuredAt, String height) {
        progressDialog.show();
        Map<String, Object> metricsParams = new HashMap<>();
        metricsParams.put("height", height);
        BusinessLogic.uploadHealthLog(HealthLogType.HEIGHT.getmMetricsId(), measuredAt, accountId, sessionId, null, null, null, null, metricsParams, null, new ResultCallback() {

            @Override
            public void onSuccess(Object data) {
                handleSaved((JSONObject) data);
            }

            public void handleSaved(JSONObject data) {
                progressDialog.dismiss();
                ToastUtils.showBottom(mActivity, "保存成功");
                reloadHeight();
            }

            @Override
            public void onFail(int errorId, String errorMessage) {
                progressDialog.dismiss();
                ToastUtils.showBottom(mActivity, "保存失败,请稍后再试");
            }
        });
    }

    /**
     * Requests the latest record of the height type only and keeps the HEIGHT entry of the result.
     * An empty result or a failure leaves height and its text unchanged; a height with no value
     * sets an empty text, not the "0" shown at start.
     */
    private void reloadHeight() {
        List<String> healthLogIds = new ArrayList<>();
        healthLogIds.add(HealthLogType.HEIGHT.getmMetricsId());
        BusinessLogic.fetchHealthLogs(healthLogIds, accountId, sessionId, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleLatest((Map<HealthLogType, Object>) data);
            }

            public void handleLatest(Map<HealthLogType, Object> data) {
                if (data == null || data.isEmpty()) {
                    return;
                }
                for (HealthLogType healthLogType : data.keySet()) {
                    if (healthLogType == HealthLogType.HEIGHT) {
                        height = (Height) data.get(healthLogType);
                    }
                }
                String h = height != null && height.getMetricsAttributeMap() != null && height.getMetricsAttributeMap().getHeight() != null ? height.getMetricsAttributeMap().getHeight().split("\\.")[0] : "";
                setHeightText(h);
            }

            @Override
            public void onFail(int errorId, String errorMessage) {
            }
        });
    }

    private void setHeightText(String height) {
        heightValueView.setText(height);
    }
}
