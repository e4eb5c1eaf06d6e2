/*
 * Shows a month of step records as a calendar or a chart, together with distance and energy
 * figures computed from a step count and the body weight. onCreate reads today's step count and
 * the weight from the Intent. loadData wires the views and listeners, and initData draws the
 * current month from the records BusinessLogic.getHealthLogsByMonth returns before requesting
 * fresh ones. Month selection, day clicks and fetch replies all work through the shared fields
 * steps, selectedDate, daysWithSteps and todayCount. markDaysWithSteps rebuilds daysWithSteps and
 * may raise todayCount, so it has to run before showTodaySteps reads that count.
 */
package com.oblerio.yixin.healthlog;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.calendarview.MonthDateView;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.core.model.Step;
import com.oblerio.yixin.core.model.Weight;
import com.oblerio.yixin.healthlog.view.DateSelectedGalleryView;
import com.oblerio.yixin.healthlog.view.StepChartView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class HealthLogStepActivity extends AbsHealthLogActivity implements View.OnClickListener {
    private TextView stepValueView;
    private TextView distanceValueView;
    private TextView energyValueView;
    private TextView commentView;
    private TextView changeTipsView;
    /**
     * Today's step count as text; it starts from the Intent value, or "0" when absent, and is
     * raised when a record for today holds more steps.
     */
    private String todayCount; // 今日步数
    private LinearLayout stepContainer;
    private LinearLayout calendarContainer;
    private ImageView switchButton;
    private ImageView backButton;
    private StepChartView stepChartView;
    private MonthDateView calendarView;
    private DateSelectedGalleryView dateGallery;
    private List<Step> steps = new ArrayList<>(); // 步数记录
    private int viewMode = 1; // 1: 显示日历, 0: 显示统计图
    private HashMap<Integer, String> daysWithSteps = new HashMap<>(); // 以Day为Key,以ExactlyValue为value存放所有的记录
    /**
     * Kept as text and parsed only when energy is computed; 70 is used when no Weight extra is
     * given.
     */
    private String weight = "70"; // 体重
    /**
     * Passed unchanged to every fetchHealthLogs request.
     */
    private int stepGoal = 200;
    private Calendar calendar = Calendar.getInstance();
    private String[] commentTips; // 评语提示语
    /**
     * Year-month currently shown; a fetch reply for any other month is discarded by comparing
     * against this field.
     */
    private String selectedDate; // 当前选中的年月

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_log_step);

        if (getIntent() != null) {
            String count = getIntent().getStringExtra("todayCount");
            todayCount = TextUtils.isEmpty(count) ? "0" : count;
            Serializable weightObject = getIntent().getSerializableExtra("weight");
            if (weightObject != null) {
                // Only the weight string is taken from the Weight extra.
                weight = ((Weight) weightObject).getMetricsAttributeMap().getWeight();
            }
        }
        // loadData must come first, because initData draws into stepContainer and calendarView,
        // which loadData looks up.
        loadData();
        initData();
    }

    @Override
    protected void loadData() {
        super.loadData();
        commentTips = getResources().getStringArray(R.array.health_log_step_comment_tips);

        dateGallery = (DateSelectedGalleryView) findViewById(R.id.health_log_dateselectedgalleryview);
        // 创建年月对
        dateGallery.setDates(DateUtils.listMonths(2013, 1));
        stepContainer = (LinearLayout) findViewById(R.id.ll_step_view);
        stepValueView = (TextView) findViewById(R.id.tv_step_value);
        distanceValueView = (TextView) findViewById(R.id.tv_distance_value);
        energyValueView = (TextView) findViewById(R.id.tv_energy_value);
        switchButton = (ImageView) findViewById(R.id.iv_switch_calendar_and_chart);
        backButton = (ImageView) findViewById(R.id.view_title_bar_left_btn_iv);

        switchButton.setVisibility(View.VISIBLE);
        switchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        commentView = (TextView) findViewById(R.id.tv_health_log_step_comment);
        changeTipsView = (TextView) findViewById(R.id.tv_health_log_step_change_tips);
        commentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        commentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a touch is on the comment, the parent is asked not to intercept, so the
                // comment text scrolls instead of the page.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        findViewById(R.id.scroll_all).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the outer scroll view hands interception back, undoing the comment
                // view's request.
                commentView.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // The first tip is shown at start; the tips array must hold at least 20 entries, because
        // the button below picks an index from 0 to 19.
        commentView.setText(commentTips[0]);
        changeTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls back to the top so that a new tip is shown from its start.
                commentView.scrollTo(0, 0);
                Random r = new Random();
                int i = r.nextInt(20);
                commentView.setText(commentTips[i]);
            }
        });

        calendarContainer = (LinearLayout) findViewById(R.id.ll_health_log_calendar_view);
        calendarView = (MonthDateView) findViewById(R.id.monthDateView);
        calendarView.setSelectedBGColor(getResources().getColor(R.color.bg_common_health_log_monthdateview_selected));

        // 当选中不同的年月时使用
        dateGallery.setOnGalleryItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // selectedDate changes before anything is drawn or fetched, so a late reply for
                // the previously selected month is ignored.
                String date = DateUtils.normalizeYearMonth(dateGallery.getDates().get(position));
                selectedDate = date;
                steps = (List<Step>) BusinessLogic.getHealthLogsByMonth(HealthLogType.STEP, date);
                // When the month has no stored records, the marks are cleared and a request is
                // sent; when records exist, they are shown without any request.
                if (steps == null || steps.isEmpty()) {
                    showEmptyDate(date);
                    fetchSteps(date);
                } else {
                    showStepsForDate(date);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // while a day clicked, show the corresponding value of that day
        calendarView.setDateClick(new MonthDateView.DateClickListener() {

            @Override
            public void onDateClick(int day) {
                if (daysWithSteps != null) {
                    String value = daysWithSteps.get(day);
                    // A day without a record shows zero steps, and therefore zero distance and
                    // zero energy.
                    if (value == null) {
                        value = "0";
                    }
                    showStepValues(value);
                }
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // shouldShowRecordPopup is inherited; it is called once the window is attached, not in
        // onCreate.
        shouldShowRecordPopup();
    }

    private void initData() {
        long timestamp = System.currentTimeMillis();
        calendar.setTimeInMillis(timestamp);
        String date = DateUtils.formatYearMonth(timestamp);
        selectedDate = date;

        // The current month's stored records are drawn at once and then refreshed by a request,
        // whose reply applies only if selectedDate still holds this month.
        steps = (List<Step>) BusinessLogic.getHealthLogsByMonth(HealthLogType.STEP, date);
        showStepsForDate(date);
        fetchSteps(date);
    }

    private void showStepsForDate(String date) {
        showStepChart(date, steps);
        markDaysWithSteps(date, steps);
    }

    private void showStepChart(String date, List<Step> steps) {
        stepContainer.removeAllViews();
        stepChartView = new StepChartView(mActivity, date, "", "", "步", steps);
        stepContainer.addView(stepChartView.createView(mActivity), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void markDaysWithSteps(String date, List<Step> steps) {
        // 在日历上标记有记录的日期
        if (!TextUtils.isEmpty(date)) {
            // Year and month come from the first two dash-separated parts; one is subtracted from
            // the month to make it zero-based, so a month part of "03" becomes 2.
            calendarView.setSelectedDate(Integer.parseInt(date.split("-")[0]), Integer.parseInt(date.split("-")[1]) - 1, 0);
        }
        // The map is cleared first, so days from the month shown before never stay marked.
        daysWithSteps.clear();
        if (steps == null || steps.isEmpty()) {
            calendarView.setDaysHasThingList(null);
        } else {
            for (int i = 0; i < steps.size(); i++) {
                Step step = steps.get(i);
                // Only adjacent records with identical inspect date strings are skipped; two
                // records on the same day at different times both pass, and the later one
                // overwrites the earlier in daysWithSteps.
                if (i == 0 || !step.getInspectDate().equals(steps.get(i - 1).getInspectDate())) {
                    // 跳过与上一条时间相同的记录
                    String[] array = step.getInspectDate().substring(0, 10).split("-");
                    // inspectDate must be at least 10 characters in year-month-day form; the third
                    // part is the day of the month.
                    if (array.length >= 3) {
                        String day = array[2];
                        // The leading zero is dropped before parsing the map key, so "07" becomes
                        // "7".
                        if (day.startsWith("0")) {
                            day = day.substring(day.indexOf("0") + 1);
                        }
                        String exactValue = step.getMetricsAttributeMap().getCount();
                        // For example, todayCount "5000" with a record of "6100" stores "6100",
                        // while a record of "4200" stores "5000". If either value is not an
                        // integer, the record's own count is kept and todayCount is left
                        // unchanged.
                        if (isToday(step.getInspectDate().substring(0, 10)) && !TextUtils.isEmpty(todayCount)) {
                            try {
                                // 今天取两者中较大的步数
                                exactValue = String.valueOf(Math.max(Integer.parseInt(todayCount),
                                        Integer.parseInt(exactValue)));
                                // Writing the maximum back lets showTodaySteps display the merged
                                // count after a fetch.
                                todayCount = exactValue;
                            } catch (Exception e) {
                            }
                        }
                        daysWithSteps.put(Integer.parseInt(day), exactValue);
                    }
                }
            }

            calendarView.setDaysHasThingList(daysWithSteps);
        }
    }

    private boolean isToday(String date) {
        // Compares with DateUtils.getToday(), so the 10-character record prefix must use the same
        // format as that method.
        return !TextUtils.isEmpty(date) && date.equals(DateUtils.getToday());
    }

    private void showEmptyDate(String date) {
        clearCalendarMarks(date);
        // Draws the chart from the current steps field, which is null or empty when this is
        // reached from the gallery.
        showEmptyStepChart(date);
    }

    private void clearCalendarMarks(String date) {
        if (!TextUtils.isEmpty(date)) {
            calendarView.setSelectedDate(Integer.parseInt(date.split("-")[0]),
                    Integer.parseInt(date.split("-")[1]) - 1, 0);
        }
        daysWithSteps.clear();
        if (calendarView != null) {
            calendarView.setDaysHasThingList(null);
        }
    }

    private void showEmptyStepChart(String date) {
        stepContainer.removeAllViews();
        stepChartView = new StepChartView(mActivity, date, "", "", "步", steps);
        stepContainer.addView(stepChartView.createView(mActivity), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void fetchSteps(final String date) {
        // Requests the month's step records; accountId and sessionId are fields inherited from the
        // parent class.
        BusinessLogic.fetchHealthLogs(HealthLogType.STEP.getmMetricsId(), date, stepGoal, accountId,
                sessionId, new ResultCallback() {

                    @Override
                    public void onSuccess(Object object) {
                        handleSuccess((List<?>) object);
                    }

                    public void handleSuccess(List<?> list) {
                        // The reply replaces steps for the whole month. Marking runs before
                        // showTodaySteps so todayCount already holds the merged maximum.
                        // A reply for a month that is no longer selected is ignored.
                        if (!date.equals(selectedDate)) {
                            return;
                        }
                        steps = (List<Step>) list;
                        showStepsForDate(date);
                        showTodaySteps();
                    }

                    @Override
                    public void onFail(int error, String message) {
                        // A failed request leaves the screen as it is and only shows the message,
                        // or a network-error default.
                        ToastUtils.showBottom(mActivity,
                                TextUtils.isEmpty(message) ? "网络异常" : message);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_switch_calendar_and_chart:
                // viewMode 1 means the calendar is visible. Each tap swaps to the other view and
                // sets the icon that leads back to the view just hidden.
                if (viewMode == 0) {
                    viewMode = 1;
                    switchButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_health_log_view_chart));
                    stepContainer.setVisibility(View.GONE);
                    calendarContainer.setVisibility(View.VISIBLE);
                } else {
                    viewMode = 0;
                    switchButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_health_log_view_calendar));
                    stepContainer.setVisibility(View.VISIBLE);
                    calendarContainer.setVisibility(View.GONE);
                }
                break;
            case R.id.view_title_bar_left_btn_iv:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int action, String message) {
        super.onActionArrived(action, message);
    }

    private void showTodaySteps() {
        // Shows todayCount, which markDaysWithSteps may just have raised.
        showStepValues(todayCount);
    }

    public String formatDistance(double distance) {
        // "#.##" keeps at most two decimals and drops trailing zeros, so 3.0 gives "3" and 217.56
        // gives "217.56".
        final DecimalFormat df = new DecimalFormat("#.##");
        return df.format(distance);
    }

    private void showStepValues(String stepCount) {
        try {
            stepValueView.setText(stepCount);
            // "0" skips parsing and sets distance and energy to zero directly.
            if (stepCount.equals("0")) {
                distanceValueView.setText(stepCount);
                energyValueView.setText(stepCount);
                return;
            }

            // 每步按0.6米计算，单位为公里
            double distance = (Integer.parseInt(stepCount) * 6) / 10000.0;

            try {
                // Example: 5000 steps gives 5000 × 6 / 10000.0 = 3.0 km, shown as "3".
                distanceValueView.setText(formatDistance(distance));

                // 能耗 = 体重 x 公里数 x 1.036
                double energy = Double.parseDouble(weight) * distance * 1.036;
                // With the default weight of 70 and 3.0 km, energy is 70 × 3.0 × 1.036 = 217.56.
                energyValueView.setText(formatDistance(energy));
            } catch (NumberFormatException e0) {
                // A weight that is not a number leaves the energy text unchanged, while the
                // distance text has already been updated.
                e0.printStackTrace();
            }
        } catch (NumberFormatException e) {
            // A non-numeric step count still appears as the step text, but distance and energy
            // keep their previous values.
            e.printStackTrace();
        }
    }
}
