/*
 * Shows one oximeter-style vital sign (the HealthLogType passed as "health_type") as a month
 * calendar with a daily reading marked on each day, and a list of the records for the selected
 * day; it also lets the user add, edit and delete records. onCreate reads the type, loadData wires
 * the views and listeners, then loadInitialData fills the calendar and list from BusinessLogic's
 * month cache and starts a server fetch. healthLogs holds the current month's records and is
 * replaced as a whole by cache reads and fetch results. selectedDate (year-month) and selectedDay
 * (two-digit day) are joined with "-" to filter the list and to date new records. Every successful
 * save, edit or delete fetches the month again.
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
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.core.model.OximeterHealthLog;
import com.oblerio.yixin.healthlog.heartrate.HeartRateMeasuringActivity;
import com.oblerio.yixin.healthlog.view.DateSelectedGalleryView;
import com.oblerio.yixin.healthlog.view.OtherLogPopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity for displaying health log oxygen data
 */

public class HealthLogOxmeterActivity extends AbsHealthLogActivity implements
        View.OnClickListener {

    /**
     * Month view
     */
    private MonthDateView monthDateView;
    /**
     * Calendar container
     */
    private LinearLayout calendarContainer;
    /**
     * Switch to chart button
     */
    private ImageView chartSwitchButton;
    /**
     * Month selection gallery
     */
    private DateSelectedGalleryView dateGallery;
    /**
     * Record list
     */
    private NoScrollListView recordListView;
    /**
     * Record list adaptor
     */
    private OximeterRecordAdapter recordAdapter;
    /**
     * Data contained in recordListView from oxygen data
     */
    private List<OximeterHealthLog> healthLogs = new ArrayList<OximeterHealthLog>();
    /**
     * Back button
     */
    private ImageView backButton;
    /**
     * Add new oxygen data button
     */
    private TextView recordButton;
    /**
     * Healthy range of oxygen data title
     */
    private TextView commentTipsView;
    /**
     * Healthy range of oxygen data
     */
    private TextView commentView;
    /**
     * Selected day of month
     */
    private String selectedDay;
    /**
     * Selected year and month
     */
    private String selectedDate;
    /**
     * Type of oxygen data
     */
    private HealthLogType healthLogType;
    /**
     * Scroll container of the page
     */
    private ScrollView scrollView;
    /**
     * New oxygen data pop up
     */
    private OtherLogPopupWindow recordPopup;
    /**
     * Title of oxygen data list view
     */
    private TextView recordListTitle;
    /**
     * View contains information when no data is to display
     */
    private View noResultView;
    /**
     * Mapping between days contain data and  values
     */
    private HashMap<Integer, String> dayValues = new HashMap<Integer, String>();
    /**
     * Whether the day selection has not been reset yet
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before loadData, because loadData looks up every view in it.
        setContentView(R.layout.activity_health_log_other);

        if (getIntent() != null) {
            healthLogType = (HealthLogType) getIntent().getSerializableExtra(
                    "health_type");
        }
        // loadData runs before loadInitialData, because loadInitialData needs recordAdapter,
        // monthDateView and noResultView to exist.
        loadData();

        loadInitialData();
    }

    @Override
    protected void loadData() {
        super.loadData();

        noResultView = findViewById(R.id.view_no_result);
        scrollView = (ScrollView) findViewById(R.id.scroll_all);

        recordListTitle = (TextView) findViewById(R.id.record_list_view_other_name);
        recordListView = (NoScrollListView) findViewById(R.id.record_list_view);
        recordAdapter = new OximeterRecordAdapter(mActivity);
        recordListView.setAdapter(recordAdapter);

        dateGallery = (DateSelectedGalleryView) findViewById(R.id.health_log_dateselectedgalleryview);
        // The gallery keeps the month strings produced by DateUtils.listMonths; onItemSelected
        // reads them back by position.
        dateGallery.setDates(DateUtils.listMonths(2013, 1));
        chartSwitchButton = (ImageView) findViewById(R.id.iv_switch_calendar_and_chart);
        backButton = (ImageView) findViewById(R.id.view_title_bar_left_btn_iv);
        recordButton = (TextView) findViewById(R.id.tv_record);
        commentTipsView = (TextView) findViewById(R.id.tv_health_log_other_comment_tips);

        commentView = (TextView) findViewById(R.id.tv_health_log_other_comment);
        // ScrollingMovementMethod lets the reference text scroll inside its own box, which is why
        // the touch handling below is needed.
        commentView.setMovementMethod(ScrollingMovementMethod.getInstance());

        commentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // While the finger is on the reference text, the ancestors are asked not to
                // intercept touches, so the text scrolls instead of the outer ScrollView.
                // Returning false still lets the TextView handle the event itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        ScrollView sv = (ScrollView) findViewById(R.id.scroll_all);

        sv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A touch on the outer scroll view lets the ancestors of the reference text
                // intercept touches again, undoing the request made when the text was touched.
                commentView.getParent().requestDisallowInterceptTouchEvent(
                        false);
                return false;
            }
        });
        chartSwitchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);

        // 既不是本人也不是医生查看其患者时, 隐藏"记录"按钮
        if (!this.isOwnAccount && !this.docToHisPatient) {
            recordButton.setVisibility(View.GONE);

        }

        // 初始化选择时间控件
        calendarContainer = (LinearLayout) findViewById(R.id.ll_health_log_calendar_view);
        monthDateView = (MonthDateView) findViewById(R.id.monthDateView);
        monthDateView
                .setSelectedBGColor(getResources().getColor(R.color.bg_common_health_log_monthdateview_selected));

        // Choosing a month loads that month's cached records and marks the calendar only when the
        // cache has records. If the cache is empty, the calendar is not moved to the new month
        // until the fetch succeeds. The fetch passes false, so the day list is not rebuilt from
        // the fetched data.
        dateGallery.setOnGalleryItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                String date = dateGallery.getDates().get(position);

                date = DateUtils.normalizeYearMonth(date);

                selectedDate = date;

                healthLogs = BusinessLogic.getHealthLogsByMonth(healthLogType, date);
                if (healthLogs != null && !healthLogs.isEmpty()) {

                    refreshMonthMarks(date);
                }
                // This must come before the fetch, so that a later month change clears the old
                // day; the first selection keeps the day set by loadInitialData.
                resetDaySelection();
                fetchHealthLogs(date, false);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // updateTitles reads healthLogType, so onCreate must set it before loadData runs.
        updateTitles();
        // 点击日期后刷新当天的记录列表
        monthDateView.setDateClick(new MonthDateView.DateClickListener() {

            @Override
            public void onDateClick(int day) {

                // The day is padded before it is stored so refreshMonthMarks and refreshRecordList
                // can match it against the day part of inspect dates. Tapping a day only filters
                // the records already in healthLogs; no server call is made.
                selectedDay = DateUtils.padTwoDigits(day);
                refreshRecordList(selectedDate);
            }
        });

        // With FOCUS_BEFORE_DESCENDANTS and focus requested on every touch, the scroll view takes
        // focus before its children. Returning false keeps normal scrolling.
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

        // Pulse rate replaces the single record button with two choices: manual entry through the
        // popup, or a measuring screen started with request code 1000, which onActivityResult
        // looks for.
        if (healthLogType == HealthLogType.PRBMP) {
            findViewById(R.id.ll_record_heart_rate_btn).setVisibility(
                    View.VISIBLE);
            recordButton.setVisibility(View.GONE);

            findViewById(R.id.tv_record_left).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showRecordPopWidow(null);
                        }
                    });

            findViewById(R.id.tv_record_right).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mActivity,
                                    HeartRateMeasuringActivity.class);
                            intent.putExtra("accountId", accountId);
                            intent.putExtra("sessionId", sessionId);
                            startActivityForResult(intent, 1000);
                        }
                    });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code is accepted for request 1000 as long as an Intent comes back.
        if (requestCode == 1000) {
            if (data != null) {
                String yearMonth = selectedDate + "-"
                        + selectedDay;
                String arr[] = yearMonth.split("-");

                // A missing date falls back to today. If selectedDate is null, "null-null" splits
                // into two parts. If only the day is null, "yyyy-MM-null" has three parts, but the
                // isEmpty check still catches it.
                if (arr == null || arr.length <= 2 || TextUtils.isEmpty(selectedDay)) {
                    yearMonth = DateUtils.getToday();
                }
                // The refetch rebuilds the list (true), so a new measurement appears under the day
                // still selected.
                fetchHealthLogs(DateUtils.extractYearMonth(yearMonth), true);

            }

        }
    }

    /**
     * Clears the selected day, except on the first load
     */
    private void resetDaySelection() {

        // firstLoad is cleared on the first call whatever the branch, so only the very first call
        // keeps the calendar highlight and selectedDay.
        if (!firstLoad) {
            monthDateView.clearSelection();
            selectedDay = null;
        }
        firstLoad = false;
    }

    /**
     * Updates title for list view and healthy range of oxygen data
     */
    private void updateTitles() {
        // The list title, button label and tips title are built from the type's name (plus its
        // unit for the list). The Chinese suffixes mean "list", "record" and "reference".
        recordListTitle.setText(healthLogType.getName() + "列表(" + healthLogType.getmUnit() + ")");
        recordButton.setText("记录" + healthLogType.getName());
        commentTipsView.setText(healthLogType.getName() + "参考");

        // update full comment view
        String full = "";
        // Only PRBMP, SPO2 and PI have reference text; any other type leaves commentView empty.
        switch (healthLogType) {
            case PRBMP:
                full = getResources().getString(R.string.health_log_prbmp_comment);
                break;
            case SPO2:
                full = getResources().getString(R.string.health_log_spo2_comment);
                break;
            case PI:
                full = getResources().getString(R.string.health_log_pi_comment);
                break;
            default:
                break;
        }

        commentView.setText(full);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The inherited shouldShowRecordPopup runs only once the activity's window is attached,
        // not in onCreate.
        this.shouldShowRecordPopup();
    }

    private void loadInitialData() {

        // Data starts at the current month and today's day of month.
        Calendar c = Calendar.getInstance();

        // current month
        String selectedDate = DateUtils.formatYearMonth(c.getTimeInMillis());

        // selectedDay is set here so the first list shows today's records; resetDaySelection skips
        // its first call so that this value survives.
        selectedDay = DateUtils.padTwoDigits(c.get(Calendar.DATE));

        // Steps run in this order: cached month records, calendar marks, the list for today, then
        // a server fetch that refreshes marks and list when it returns.
        healthLogs = BusinessLogic.getHealthLogsByMonth(healthLogType, selectedDate);
        // load values into month date
        refreshMonthMarks(selectedDate);

        // load cached data into list
        refreshRecordList(selectedDate);

        // fetch healthLog from server
        fetchHealthLogs(selectedDate, true);
    }

    /**
     * Load in-memory healthLogs into monthDateView
     *
     * @param selectedDate - A {@link String} value indicating selected year and month
     */
    private void refreshMonthMarks(String selectedDate) {

        markDaysWithValues(selectedDate, healthLogs);
    }

    /**
     * Display info in the calendar
     *
     * @param selectedDate - A {@link String} value indicating selected year and month
     * @param list                  - A list of health logs
     */
    private void markDaysWithValues(String selectedDate,
                                    List<OximeterHealthLog> list) {

        // The year and month are read from the "year-month" string by splitting on "-". The month
        // is passed zero-based, as java.util.Calendar counts months.
        if (!TextUtils.isEmpty(selectedDate)) {

            monthDateView.setSelectedDate(
                    Integer.parseInt(selectedDate.split("-")[0]),
                    Integer.parseInt(selectedDate.split("-")[1]) - 1, 0);
        }

        // An empty or null list clears every mark and leaves dayValues as it was.
        if (list == null || list.isEmpty()) {
            monthDateView.setDaysHasThingList(null);
            return;
        }

        dayValues.clear();

        // Records are grouped into one mark per day by their day-of-month number.
        for (int i = 0; i < list.size(); i++) {

            OximeterHealthLog log = list.get(i);

            boolean sameDay = false;

            // 对当月进行时间分组
            if (i != 0) {

                OximeterHealthLog previousLog = list.get(i - 1);

                String previousDate = previousLog.getInspectDate();
                String date = log.getInspectDate();

                // This compares the whole inspect date string, times included. Two records on the
                // same day with different times both reach the map, and the later one in list
                // order overwrites the earlier one.
                sameDay = date.equals(previousDate);
            }

            if (sameDay) {
                continue;
            }

            // This needs an inspect date of at least 10 characters whose first ten split on "-"
            // into year, month and day. Shorter splits are skipped.
            String[] arr = log.getInspectDate().substring(0, 10).split("-");

            if (arr.length < 3) {
                continue;
            }

            String day = arr[2];
            if (day.startsWith("0")) {

                // Strips one leading zero: "05" becomes "5" and "10" stays "10", giving the
                // integer key the calendar marks.
                day = day.substring(day.indexOf("0") + 1);
            }

            // Each marked day shows "min/max" from the record's metrics attributes.
            dayValues.put(Integer.parseInt(day),
                    log.getMetricsAttributeMap().getMinValue()
                            + "/" + log.getMetricsAttributeMap().getMaxValue());
        }

        monthDateView.setDaysHasThingList(dayValues);
    }

    /**
     * Display all health logs stored based on passed in date
     */
    private void refreshRecordList(String month) {

        // The adapter is emptied first, so a missing or empty healthLogs leaves an empty list with
        // the no-result view shown.
        recordAdapter.clear();

        if (healthLogs == null || healthLogs.isEmpty()) {
            noResultView.setVisibility(View.VISIBLE);
            return;
        }

        List<OximeterHealthLog> items = new ArrayList<OximeterHealthLog>();

        // Records are matched by string prefix "month-day". If selectedDay is null the prefix ends
        // in "-null" and nothing matches, so the no-result view appears.
        String selected = month + "-" + selectedDay;
        for (OximeterHealthLog item : healthLogs) {
            if (item.getInspectDate().startsWith(selected)) {
                items.add(item);
            }
        }

        if (items.isEmpty()) {
            noResultView.setVisibility(View.VISIBLE);
        } else {
            noResultView.setVisibility(View.GONE);
        }

        recordAdapter.addAll(items);
    }

    /**
     * Invoke APIs and fetch data based on passed in date
     */
    private void fetchHealthLogs(String month, boolean showDialog) {

        // The progress dialog is shown on every fetch; showDialog only decides whether the day
        // list is rebuilt from the result.
        progressDialog.show();

        // The callback keeps the requested month, so the marks it draws belong to that month even
        // if selectedDate has changed meanwhile.
        BusinessLogic.fetchHealthLogs(healthLogType.getmMetricsId(),
                month,
                maxLength, accountId, sessionId,
                new ResultCallback<List<OximeterHealthLog>>() {

                    @Override
                    public void onSuccess(List<OximeterHealthLog> t) {
                        HealthLogOxmeterActivity.this.progressDialog.dismiss();
                        // The fetched list replaces healthLogs as it is; if it is null, the null
                        // checks in markDaysWithValues and refreshRecordList handle it.
                        healthLogs = t;
                        refreshMonthMarks(month);
                        if (showDialog) {
                            refreshRecordList(month);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // On failure the earlier records and marks stay; the toast shows the
                        // server message, or "network error" when the message is empty.
                        HealthLogOxmeterActivity.this.progressDialog.dismiss();
                        ToastUtils.showBottom(
                                HealthLogOxmeterActivity.this.mActivity,
                                TextUtils.isEmpty(msg) ? "网络异常" : msg);

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The chart screen gets "selectedDate-selectedDay" only when both are set; otherwise
            // it gets a null time.
            case R.id.iv_switch_calendar_and_chart:
                String time = null;
                if (!TextUtils.isEmpty(selectedDate)
                        && !TextUtils.isEmpty(selectedDay)) {
                    time = selectedDate + "-"
                            + selectedDay;
                }
                ActivityUtils.startHealthLogChartActivity(mActivity, accountId, healthLogType, time);
                break;

            case R.id.view_title_bar_left_btn_iv:
                finish();
                break;

            case R.id.tv_record:
                // 弹出记录输入框
                showRecordPopWidow(null);

                break;

            default:
                break;
        }
    }

    /**
     * A new popup is built on every call. A null callback means a new record is saved; a non-null
     * callback passes the entered value to an edit instead of saving.
     */
    private void showRecordPopWidow(final ValuesCallback callback) {

        recordPopup = new OtherLogPopupWindow(mActivity,
                healthLogType);

        recordPopup.buildParams();
        recordPopup.show();
        recordPopup.setOnSetSuccessListener(new ParamsConsumer() {

            @Override
            public void applyParams(Map<String, Object> map) {

                // The popup result is used only when both the timestamp and the value keys are
                // present; otherwise nothing happens.
                if (map == null
                        || map.isEmpty()
                        || !map.containsKey("key_current_time_stamp")
                        || !map.containsKey("key_otherhealthlog")) {

                    return;
                }

                if (callback != null) {
                    callback.onValuesSet(
                            new String[]{(String) map.get("key_otherhealthlog")});
                } else {
                    saveHealthLog(
                            DateUtils.formatDateTime((Long) map.get("key_current_time_stamp")),
                            (String) map.get("key_otherhealthlog"));
                }
            }
        });

        recordPopup
                .setTitleBarLeftBtnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
        // The popup date is set after the success listener is attached, from the current calendar
        // selection.
        setPopupDate();
    }

    /**
     * If the user is on a selected day, then should set the date in the new record popup as
     * what user selected in the calendar
     */
    private void setPopupDate() {
        Calendar cal = Calendar.getInstance();
        String yearMonth = selectedDate + "-" + selectedDay;
        // The same guard as in onActivityResult: without a full year-month-day the popup gets
        // null.
        String arr[] = yearMonth.split("-");

        if (arr == null || arr.length <= 2 || TextUtils.isEmpty(selectedDay)) {
            recordPopup.setDate(null);
            return;
        }

        // Only the year, month (zero-based) and day are set, so the time-of-day fields stay those
        // of Calendar.getInstance().
        cal.set(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]) - 1,
                Integer.parseInt(arr[2]));

        recordPopup.setDate(cal);
    }

    /**
     * Save oxygen health log onto server based on date selected
     */
    private void saveHealthLog(String inspectDate, String value) {

        progressDialog.show();

        HashMap<String, Object> params = new HashMap<String, Object>();
        // One reading is stored as both maxValue and minValue, so non-pulse rows show "v/v" and
        // pulse rows show a single value.
        params.put("maxValue", value);
        params.put("minValue", value);

        BusinessLogic.uploadOximeterHealthLog(healthLogType.getmMetricsId(), inspectDate, accountId, sessionId, params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                HealthLogOxmeterActivity.this.progressDialog.dismiss();
                ToastUtils.showBottom(HealthLogOxmeterActivity.this.mActivity, "保存成功");
                // The month refetched comes from the saved record's own date, which can differ
                // from the month shown in the gallery.
                String month = DateUtils.extractYearMonth(inspectDate);
                fetchHealthLogs(month, true);
            }

            @Override
            public void onFail(int code, String msg) {
                HealthLogOxmeterActivity.this.progressDialog.dismiss();
                ToastUtils.showBottom(HealthLogOxmeterActivity.this.mActivity, "保存失败,请稍后再试");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int actionId, String arg) {
        super.onActionArrived(actionId, arg);
    }

    /**
     * A list adaptor for displaying oxygen health log
     */
    private class OximeterRecordAdapter extends ListDataAdapter<OximeterHealthLog> {

        public OximeterRecordAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // A new row view is inflated for every position, so the passed-in recycled view is
            // never reused.
            v = mInflater.inflate(
                    R.layout.list_view_item_health_log_record_list, null);

            final OximeterHealthLog record = getItem(position);

            if (v != null) {

                TextView timeView = (TextView) v
                        .findViewById(R.id.list_view_item_health_log_record_time);
                TextView valueView = (TextView) v
                        .findViewById(R.id.list_view_item_health_log_record_value);

                TextView tipsView = (TextView) v.findViewById(R.id.list_view_item_health_log_record_tips);
                ImageView editView = (ImageView) v.findViewById(R.id.list_view_item_health_log_record_edit);
                ImageView deleteView = (ImageView) v.findViewById(R.id.list_view_item_health_log_record_delete);

                String inspectDate = record.getInspectDate();

                // Dates longer than ten characters are split across two lines. substring(11) skips
                // the separator at index 10, so "yyyy-MM-dd HH:mm" becomes "yyyy-MM-dd" and
                // "HH:mm".
                if (record.getInspectDate().length() > 10) {

                    inspectDate = record.getInspectDate().substring(0, 10) + "\n" + record.getInspectDate().substring(11);
                }

                timeView.setText(inspectDate);

                // Pulse rate shows one number when min and max are equal; other types always show
                // "min/max".
                if (healthLogType == HealthLogType.PRBMP) {
                    if (TextUtils.equals(record.getMetricsAttributeMap().getMinValue(),
                            record.getMetricsAttributeMap().getMaxValue())) {

                        valueView.setText(record.getMetricsAttributeMap().getMinValue());

                    } else {
                        valueView.setText(record.getMetricsAttributeMap().getMinValue()
                                + "/" + record.getMetricsAttributeMap().getMaxValue());
                    }

                } else {
                    valueView.setText(record.getMetricsAttributeMap().getMinValue()
                            + "/" + record.getMetricsAttributeMap().getMaxValue());
                }

                // classifyVitalSign gets max before min. Only the "normal" label ("正常") is blue;
                // every other label is red.
                String tips = AppHelper.classifyVitalSign(healthLogType,
                        record.getMetricsAttributeMap().getMaxValue(),
                        record.getMetricsAttributeMap().getMinValue());
                tipsView.setText(tips);
                tipsView.setTextColor(TextUtils.equals("正常", tips) ? getResources()
                        .getColor(R.color.common_yuge_blue) : getResources()
                        .getColor(R.color.common_red));

                editView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showRecordPopWidow(new ValuesCallback() {

                            @Override
                            public void onValuesSet(String[] values) {

                                // An edit sends the single entered value as both max and min, as
                                // new records do, keyed by the record's row key.
                                HashMap<String, Object> pair = new HashMap<String, Object>();
                                pair.put("maxValue", values[0]);
                                pair.put("minValue", values[0]);

                                BusinessLogic.submitOximeterLog(record.getRowKey(), healthLogType.getmMetricsId(), accountId, pair, new ResultCallback<JSONObject>() {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject) {
                                        // The refetch uses selectedDate, not the edited record's
                                        // month, and rebuilds the list.
                                        fetchHealthLogs(selectedDate, true);
                                    }

                                    @Override
                                    public void onFail(int code, String msg) {
                                        HealthLogOxmeterActivity.this.progressDialog.dismiss();
                                        ToastUtils.showBottom(HealthLogOxmeterActivity.this.mActivity, TextUtils.isEmpty(msg) ? "更新失败，请稍后再试" : msg);

                                    }
                                });
                            }
                        });

                    }
                });

                deleteView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // deleteRecord is inherited; on success the selected month is fetched
                        // again and the list rebuilt.
                        deleteRecord(record.getRowKey(), healthLogType, new ResultCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                fetchHealthLogs(selectedDate, true);
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                // The failure toast uses the server message, or a default "delete
                                // failed, try again later" text when the message is empty.
                                HealthLogOxmeterActivity.this.progressDialog.dismiss();
                                ToastUtils.showBottom(HealthLogOxmeterActivity.this.mActivity, TextUtils.isEmpty(msg) ? "删除失败，请稍后再试" : msg);
                            }
                        });
                    }
                });
            }

            return v;
        }
    }
}
